/*
 * Tutorial step that previews four result-list styles and saves the chosen one. Previews go out as
 * ResultStyleChangeEvent on the default EventBus, and clear posts the style captured at
 * construction to undo them. Clicking applies straight away when "result" is unlocked; otherwise
 * it goes through load(). onRewarded stores the selection, dismisses and calls then(true).
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.view.View

import com.ss.arison.result.horizontal.ResultStyleChangeEvent
import com.ss.berries.R
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

class TutorialResultsViewDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) : BaseRvTutorialDialog(activity, TutorialLog.TAG + "_RS", true, tutorial, true, ad) {
    /**
     * Style in effect when the dialog opened; clear posts it back so previews do not stick.
     */
    private var resultView = configs.resultView
    private val isUnlocked: Boolean

    init {
        val bp = BerrisPreference(activity)
        // unlockedItems is a string, so this is a substring test for "result".
        isUnlocked = bp.unlockedItems.contains("result")
    }

    override fun doShow() {
        super.doShow()
        if (tutorial) {
            findViewById<View>(R.id.tutorial_subtitle)?.visibility = View.GONE
        }
    }

    override fun getData(): List<Int> {
        return listOf(
                R.drawable.results_1,
                R.drawable.results_2,
                R.drawable.results_3,
                R.drawable.results_4
        )
    }

    override fun clear() {
        EventBus.getDefault().post(ResultStyleChangeEvent(resultView))
    }

    override fun preview() {
        if (!isPremium && !isUnlocked) {
            // Shows the ad hint, but the preview below is still posted either way.
            findViewById<CodingTextView>(aris.hacker.launcher.terminal.R.id.button_ctv)?.setTextAutoTyping(context.getString(R.string.watch_ad_to_apply)) {}
        }
        EventBus.getDefault().post(ResultStyleChangeEvent(selection))
    }

    override fun click() {
        if (isUnlocked) {
            onRewarded()
        } else {
            load()
        }
    }


    override fun onRewarded() {
        super.onRewarded()
        configs.setResultView(selection)
        dismiss()
        then(true)
    }

    override fun getGridSize(): Int {
        return 4
    }

    override fun getIndex(): Int {
        return 5
    }

    override fun getSubtitles(): Int {
        return R.array.tutorial_5
    }
}
