/*
 * Tutorial step that previews nine console widgets and saves the chosen widget id. Grid positions
 * map through widgets to ids. Each preview posts ConsoleWidgetIdChangedEvent, recomputes
 * isUnlocked for that id and retitles the button, and clear reposts the id read at construction.
 * Clicking applies directly when unlocked; otherwise it calls loadRewardVideo. onRewarded types a
 * wait message, then after 200 ms apply stores the id, dismisses, calls then(true) and may offer
 * GoPremiumFreeDialog.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.os.Handler

import com.ss.arison.configs.ConsoleWidgetIdChangedEvent
import com.ss.berries.R
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.store.GoPremiumFreeDialog
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView

import configs.RemoteConfig

import org.greenrobot.eventbus.EventBus

class TutorialSelectWidgetsDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) : BaseRvTutorialDialog(activity, TutorialLog.TAG + "_PL", false, tutorial, true, ad) {
    /**
     * Reflects only the last previewed widget, and click reads it.
     */
    private var isUnlocked = false
    private val unlockedItems: String
    private val drawables = arrayListOf(R.drawable.c_widget_coding, R.drawable.c_widget_matrix,
            R.drawable.c_widget_map, R.drawable.c_widget_notification,
            R.drawable.c_widget_ironman, R.drawable.c_widget_ironman2,
            R.drawable.world_map1, R.drawable.world_map2,
            R.drawable.world_map4)

    // widget ids matching the preview drawables by position
    private val widgets = arrayListOf(0, 2, 3, 4, 5, 7, 8, 9, 10)

    init {
        unlockedItems = BerrisPreference(activity).unlockedItems
    }

    private var consoleWidgetId = configs.consoleWidgetId

    override fun getData(): List<Int> {
        return drawables
    }

    override fun clear() {
        EventBus.getDefault().post(ConsoleWidgetIdChangedEvent(consoleWidgetId))
    }

    override fun onRewarded() {
        super.onRewarded()
        findViewById<CodingTextView>(aris.hacker.launcher.terminal.R.id.button_ctv)?.setTextAutoTyping(context.getString(R.string.please_wait), {
            // Apply once the wait text has finished typing, after a further 200 ms on this
            // thread's Handler.
            Handler().postDelayed({
                apply()
            }, 200)
        })

    }

    override fun preview() {
        val view = findViewById<CodingTextView>(aris.hacker.launcher.terminal.R.id.button_ctv)
        // selection must be a valid position 0..8. For example, position 5 maps to id 7, which is
        // checked as "widget7" within the unlockedItems string.
        val widget = widgets[selection]
        if (!isPremium && !unlockedItems.contains("widget$widget")) {
            isUnlocked = false
            view?.setTextAutoTyping(context.getString(R.string.watch_ad_to_apply)) {}
        } else {
            isUnlocked = true
            view?.setTextAutoTyping(context.getString(com.ss.arison.R.string.apply)) {}
        }
        EventBus.getDefault().post(ConsoleWidgetIdChangedEvent(widget))
    }

    override fun click() {
        if (isUnlocked) {
            onRewarded()
        } else {
            loadRewardVideo()
        }
    }

    private fun apply() {
        configs.consoleWidgetId = widgets[selection]
        dismiss()
        then(true)

        // Offers free premium only to non-premium users, when the remote flag is on and the
        // "free_premium_v2" display count is below the remote limit.
        if (!isPremium && remoteConfig.getBoolean(RemoteConfig.GO_PREMIUM_FREE_ENABLED_V2) && configs.getDisplayedTime("free_premium_v2") < remoteConfig.getInt(RemoteConfig.GO_PREMIUM_FREE_COUNT_V2)) {
            GoPremiumFreeDialog(context, "widget").show()
        }

    }

    override fun getGridSize(): Int {
        return 3
    }

    override fun getIndex(): Int {
        return 1
    }

    override fun getSubtitles(): Int {
        return R.array.tutorial_1
    }
}
