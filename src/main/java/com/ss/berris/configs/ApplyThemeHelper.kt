/*
 * applyTheme parses the JSON and imports its settings into InternalConfigs. It then sets or resets
 * the wallpaper and, for store themes, syncs the collected ids. Finally it posts the extras, the
 * applied theme and a restart, in that order. updateAppliedThemeIds writes the ids to the
 * signed-in user's Users row and ignores whether the save succeeds.
 */
package com.ss.berris.configs

import android.content.Context
import com.ss.arison.configs.ApplyExtraConfigEvent
import com.ss.arison.configs.ThemeAppliedEvent
import com.ss.arison.configs.WallpaperSelectedEvent
import com.ss.berris.impl.BerrisPreference
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Applies a theme: its configs JSON ({"configs": settings, "wallpaper": url, "extra": plugin values}, as
 * ThemeUploadHelper.extractTheme makes it) becomes the launcher's look, the theme joins the collection, the launcher restarts.
 */
object ApplyThemeHelper {

    @JvmStatic
    @JvmOverloads
    fun applyTheme(context: Context, configs: String, preview: String, sId: Int = 0, method: String = "original") {
        val json = try {
            JSONObject(configs)
        } catch (e: Exception) {
            // Malformed JSON applies nothing and posts no event, so the launcher does not restart.
            return
        }
        val ic = InternalConfigs(context)
        json.optJSONObject("configs")?.let { ic.importTheme(it) }
        val bPref = BerrisPreference(context)
        val wallpaper = json.optString("wallpaper")
        // A missing or empty wallpaper clears the previous one through resetWallpaper instead of
        // keeping the image of the last theme.
        if (wallpaper.isEmpty()) bPref.resetWallpaper(context.packageName) else {
            bPref.setWallpaper(context.packageName, wallpaper)
            EventBus.getDefault().post(WallpaperSelectedEvent(wallpaper))
        }
        // Only store themes, with sId above 0, join the collection. The string returned by
        // ic.applyTheme is the one that gets synced.
        if (sId > 0) updateAppliedThemeIds(context, ic.applyTheme(sId))
        json.optJSONObject("extra")?.let { EventBus.getDefault().post(ApplyExtraConfigEvent(it)) }
        EventBus.getDefault().post(ThemeAppliedEvent(method, preview))
        // The restart is posted last, after every other event of the apply has been posted.
        EventBus.getDefault().post(RestartEvent(RestartEvent.ACTION_APPLY_THEME, preview, method))
    }

    /** Keeps the collected themes' ids (";"-separated) on the signed-in user's account too. */
    @JvmStatic
    fun updateAppliedThemeIds(context: Context, ids: String) {
        // Nothing is synced when no user is signed in.
        val id = UserManager(context).user?.id ?: return
        SaasFactory.getObject(context, "Users").apply {
            objectId = id
            put("appliedThemes", ids)
        }.save(object : ISucceedCallback {
            override fun onSucceed(key: String?) {}
            override fun onFail(msg: String?) {}
        })
    }
}
