/*
 * Applies a theme to the launcher and checks whether it can be applied. apply4free handles a
 * built-in theme by resetting the stored wallpaper and internal configs, then posting a ResetEvent
 * for listeners. doApply hands a downloaded theme's configs to ApplyThemeHelper, then logs and
 * reports it. available gates either path on the app's version and shows an update dialog when the
 * app is too old.
 */
package com.ss.berris.themes

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.ss.aris.open.util.FileUtil
import com.ss.arison.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.configs.ApplyThemeHelper
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.common.Logger

import dimension.FlavorHelper

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.WebsiteUtil

import org.greenrobot.eventbus.EventBus

object ApplyDefaultThemeHelper {


    fun apply(context: Context) {
        FileUtil.getStringFromAssets(context, "theme.json")
    }

    fun apply4free(context: Context, theme: Theme2): Boolean {
        try {
            // A configs value of exactly "0" marks a built-in theme. A JSON or other non-numeric
            // value throws NumberFormatException, which is swallowed, so the method returns false.
            val isBuiltIn = theme.configs.toInt() == 0
            if (isBuiltIn) {
                val ic = InternalConfigs(context, context.packageName)
                BerrisPreference(context).resetWallpaper(context.packageName)
                ic.reset()
                EventBus.getDefault().post(ResetEvent())
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    fun doApply(context: Context, theme: Theme2, method: String) {
        ApplyThemeHelper.applyTheme(context, theme.configs, theme.previewUrl, theme.sId, method)
        Logger.d("ApplyTheme", "applied: " + theme.sId)
        Analystics.report(context, "apply",  theme.sId.toString())
    }

    fun available(context: Context, theme: Theme2): Boolean {
        val mine = Methods.getVersionNameCode()

        // four-digit version codes carry an extra trailing digit
        val code = if (mine >= 1000) mine / 10 else mine
        
        // For example, a version code of 1234 becomes 123. A theme with minVersion 124 then shows
        // the dialog and returns false, while minVersion 123 passes.
        if (code < theme.minVersion) {
            AlertDialog.Builder(context)
                .setTitle(R.string.title_min_version_requited)
                .setMessage(R.string.content_min_version_requited)
                .setPositiveButton(R.string.update, DialogInterface.OnClickListener { dialog, which ->
                    WebsiteUtil.start(context, FlavorHelper.getAPKUrl(context, context.packageName));
                    dialog.dismiss()
                })
                .show()
            return false
        }

        return true
    }
}
