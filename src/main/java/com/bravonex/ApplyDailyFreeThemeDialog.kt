/*
 * show() does not display the dialog at once. It asks ApplyDailyThemeHelper for the day's theme,
 * possibly asynchronously. Only when a theme comes back and the activity is still alive does it
 * build the content and really show. Otherwise the dialog never appears.
 */
package com.bravonex

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import com.bravonex.another.ptsd.alarm.XAnalysis
import com.ss.berries.R
import com.ss.berris.themes.ApplyDefaultThemeHelper
import com.ss.common.WrapImageLoader

/** Offers the free theme of the day (see [ApplyDailyThemeHelper]); shown once it is found. */
class ApplyDailyFreeThemeDialog(val activity: Activity, val from: String) : Dialog(activity, com.ss.views.R.style.MGDialog) {

    override fun show() {
        ApplyDailyThemeHelper().getTheme(activity) { theme ->
            if (theme == null || activity.isFinishing) return@getTheme
            setContentView(R.layout.dialog_daily_free_theme)
            WrapImageLoader.getInstance().displayImage(theme.previewUrl, findViewById<ImageView>(R.id.campaign_banner))
            findViewById<View>(R.id.btn_ok).setOnClickListener {
                XAnalysis.report(activity, "${from}_apply")
                // The theme is applied through doApply only when it is available and apply4free
                // returns false. When it is unavailable, nothing is applied, but the dialog still
                // closes.
                if (ApplyDefaultThemeHelper.available(activity, theme) && !ApplyDefaultThemeHelper.apply4free(activity, theme))
                    ApplyDefaultThemeHelper.doApply(activity, theme, "daily")
                dismiss()
            }
            findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
            XAnalysis.report(activity, "${from}_show")
            super.show()
        }
    }
}
