/*
 * Tutorial step that previews six console styles and saves the chosen one. Each preview posts
 * ConsoleStyleChangeEvent with the selected position, and clear reverts to the style read at
 * construction. Clicking applies directly when "console" is unlocked; otherwise it goes through
 * load(). onRewarded calls apply, which stores the style, dismisses and calls then(true).
 */
package com.ss.berris.tutorial

import android.app.Activity

import com.ss.arison.configs.ConsoleStyleChangeEvent
import com.ss.berries.R
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

class TutorialSelectConsoleDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) : BaseRvTutorialDialog(activity, TutorialLog.TAG + "_CS", false, tutorial, true, ad) {
    private val isUnlocked: Boolean

    init {
        isUnlocked = BerrisPreference(activity).unlockedItems.contains("console")
    }

    /**
     * Console style before any preview, used by clear to undo it.
     */
    private var original = configs.consoleStyle

    override fun getData(): List<Int> {
        return listOf(
                R.drawable.preview_console_classic,
                R.drawable.preview_console_terminal,
                R.drawable.preview_console_none,
                R.drawable.preview_console_window,
                R.drawable.preview_console_frame1,
                R.drawable.preview_console_frame2)
    }

    override fun click() {
        if (isUnlocked) {
            onRewarded()
        } else {
            load()
        }
    }


    override fun clear() {

        // Nothing to undo when nothing was previewed (-1) or the preview equals the stored style.
        // For example, original 2 with selection 4 posts ConsoleStyleChangeEvent(2).
        if (selection == -1 || selection == original) {

        } else {
            EventBus.getDefault().post(ConsoleStyleChangeEvent(original))
        }

    }

    override fun onRewarded() {
        super.onRewarded()
        apply()
    }

    override fun preview() {
        // Premium or unlocked users skip the ad hint; the preview is posted either way.
        if (!isPremium && !isUnlocked) {
            findViewById<CodingTextView>(aris.hacker.launcher.terminal.R.id.button_ctv)?.setTextAutoTyping(context.getString(R.string.watch_ad_to_apply)) {}
        }

        EventBus.getDefault().post(ConsoleStyleChangeEvent(selection))
    }

    private fun apply() {
        configs.consoleStyle = selection
        dismiss()
        then(true)
    }

    override fun getGridSize(): Int {
        return 2
    }

    override fun getIndex(): Int {
        return 2
    }

    override fun getSubtitles(): Int {
        return R.array.tutorial_2
    }
}
