/*
 * Applies window flags to an Activity. The immerse variants colour the status bar and lay the
 * content out beneath it, while fullscreen hides the status bar.
 */
package com.ss.common.base

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

// Window looks: content drawn under a transparent status bar, or no status bar at all
object AppThemeHelper {

    fun immerse(activity: Activity) {
        immerse(activity, Color.TRANSPARENT)
    }

    fun immerseDark(activity: Activity) {
        // Translucent black with alpha 0x66, instead of a fully clear bar.
        immerse(activity, 0x66000000)
    }

    fun fullscreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun immerse(activity: Activity, statusBarColor: Int) {
        val window = activity.window
        // statusBarColor only takes effect when the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
