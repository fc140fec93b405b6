/*
 * Lets the user choose one of eleven terminal fonts from preview images in a three-column grid.
 * The values array and getData() are parallel, and selection indexes both, so the image at
 * position i previews values[i]. preview() posts a font change event for the selected font.
 * clear() restores the saved font, or the theme default when none is saved. onRewarded() saves the
 * choice, posts a restart-init-text event, dismisses the dialog and calls then(true) one second
 * later.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.os.Handler

import com.ss.aris.SingleTheme
import com.ss.arison.RestartInitTextEvent
import com.ss.arison.configs.TerminalFontChangeEvent
import com.ss.berries.R
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

open class TutorialSelectTypefaceDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) : BaseRvTutorialDialog(activity, TutorialLog.TAG + "_TTF", true, tutorial, true, ad) {

    protected val unlockedItems: String
    /**
     * Nothing in this class sets this to false, so click() here calls load() unless a subclass
     * changes it.
     */
    protected var loadAd = true

    init {
        unlockedItems = BerrisPreference(activity).unlockedItems
    }

    val values = arrayOf("Consolas.ttf", "digital.ttf", "future.ttf", "future2.ttf", "future3.ttf",
            "future4.ttf", "ubuntu.ttf", "beb.ttf", "expressway.ttf", "word.ttf", "playfair.ttf")

    override fun getData(): List<Int> {
        return listOf(
                R.drawable.font_consolas,
                R.drawable.font_digital,
                R.drawable.font_future,
                R.drawable.font_future2,
                R.drawable.font_future3,
                R.drawable.font_future4,
                R.drawable.font_ubuntu,
                R.drawable.font_beb,
                R.drawable.font_expressway,
                R.drawable.font_word,
                R.drawable.font_playfair)
    }

    override fun clear() {
        val theme = SingleTheme()
        // ifEmpty falls back to the SingleTheme typeface when no font has been saved yet.
        EventBus.getDefault().post(TerminalFontChangeEvent(configs.terminalTypeface.ifEmpty { theme.typeface }))
    }

    override fun preview() {
        val view = findViewById<CodingTextView>(aris.hacker.launcher.terminal.R.id.button_ctv)
        if (!isPremium && !unlockedItems.contains("typeface")) {
            loadAd = true
            view?.setTextAutoTyping(context.getString(R.string.watch_ad_to_apply)) {}
        }
        // selection indexes values directly, so it must stay within the eleven entries that match
        // getData().
        EventBus.getDefault().post(TerminalFontChangeEvent(values[selection]))
    }

    override fun click() {
        if (loadAd) {
            load()
        } else {
            onRewarded()
        }
    }

    override fun onRewarded() {
        super.onRewarded()
        // A negative selection skips saving but still dismisses and restarts the init text;
        // without this check, values[-1] would throw.
        if (selection >= 0) {
            configs.terminalTypeface = values[selection]
        }
        EventBus.getDefault().post(RestartInitTextEvent(SingleTheme().initText))
        dismiss()
        // Handler() with no arguments binds to the calling thread's looper. The delay lets the
        // dismissal finish before then(true) runs.
        Handler().postDelayed({ then(true) },1000)
    }

    override fun getGridSize(): Int {
        return 3
    }

    override fun getIndex(): Int {
        return 4
    }

    override fun getSubtitles(): Int {
        return R.array.tutorial_4
    }

}
