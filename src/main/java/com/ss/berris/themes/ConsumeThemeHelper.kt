package com.ss.berris.themes

import android.app.Activity
import android.view.View
import indi.shinado.piping.bridge.IConfigBridge.Status
import indi.shinado.piping.config.InternalConfigs
import com.ss.berris.store.WatchAdToApplyDialog

/** Applies a store theme: built-in ones, for VIP, [free] or already collected ones at once, others after an ad watched. */
class ConsumeThemeHelper(private val activity: Activity, private val isVIP: Boolean) {

    /** [progress] shows while the ad is offered; [then] runs once the theme is applied. */
    fun applyTheme(progress: View?, theme: Theme2, from: String, free: Boolean, then: () -> Unit) {
        if (ApplyDefaultThemeHelper.apply4free(activity, theme)) return then()
        val collected = InternalConfigs(activity).appliedThemesIds.split(";").contains(theme.sId.toString())
        if (isVIP || free || collected) {
            ApplyDefaultThemeHelper.doApply(activity, theme, if (isVIP) "purchase" else from)
            return then()
        }
        progress?.visibility = View.VISIBLE
        WatchAdToApplyDialog(activity, from, theme.previewUrl).doShow { status ->
            progress?.visibility = View.GONE
            if (status == Status.APPLIED) {
                ApplyDefaultThemeHelper.doApply(activity, theme, from)
                then()
            }
        }
    }
}

