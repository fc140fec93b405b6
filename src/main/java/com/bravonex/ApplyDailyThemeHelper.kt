/*
 * Picks the free theme of the day from the campaign theme ids by counting alarm gaps since the
 * first push was received. It fetches that theme from the local store or, failing that, from the
 * server, saving what it finds. loadTheme records the first push time, then posts a notification
 * for the theme with its preview when the image loads.
 */
package com.bravonex

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.activeandroid.query.Select
import com.bravonex.another.ptsd.alarm.XAnalysis
import com.ss.berries.R
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.themes.Theme2
import com.ss.common.NotificationHelper
import com.ss.common.WrapImageLoader
import configs.RemoteConfig
import fcm.FcmPayload
import fcm.FirebaseMessageHandleActivity
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory

/** The free theme of the day: one of the campaign themes, a new one every alarm gap since the first daily push. */
class ApplyDailyThemeHelper {

    /**
     * Returns null when there are no campaign ids. For example, with 3 ids, a 24-hour gap and 50
     * hours since the first push, day is 2 and the third id is returned. With no push time
     * recorded, the first id is returned.
     */
    fun getThemeId(context: Context): Int? {
        val ids = CampaignThemeHelper.getCampaignThemeIds(context)
        if (ids.isEmpty()) return null
        val time = BerrisPreference(context).getReceivePushTime()
        // Clamps the configured hours to at least 1, so a zero or negative value cannot make the
        // gap zero and divide by zero.
        val gap = maxOf(1, RemoteConfig().getInt(RemoteConfig.ALARM_GAP_HOUR)) * 3600000L
        val day = if (time == 0L) 0 else ((System.currentTimeMillis() - time) / gap).toInt()
        return ids[day % ids.size]
    }

    /** The day's theme from the local store, else from the server (then kept); null when there is none. */
    fun getTheme(context: Context, then: (Theme2?) -> Unit) {
        val id = getThemeId(context) ?: return then(null)
        // The local lookup matches column sId; the server query below matches field cId.
        Select().from(Theme2::class.java).where("sId = ?", id).executeSingle<Theme2>()?.let { return then(it) }
        SaasFactory.getThemes(context).equalTo("cId", id).find(object : IFoundCallback {
            // Only the first server result is used; it is saved locally before being handed on,
            // and null or empty results give null.
            override fun found(objects: List<ISObject>?) = then(objects?.firstOrNull()?.let { Theme2(it).apply { save() } })
            override fun onFailed(msg: String?) = then(null)
        })
    }

    /** A daily push arrived: notify the day's theme; tapping it opens the home's free theme dialog. */
    fun loadTheme(context: Context, from: String) {
        val bPref = BerrisPreference(context)
        // Sets the push time only the first time, so getThemeId keeps counting days from the first
        // push.
        if (bPref.getReceivePushTime() == 0L) bPref.updateReceivePushTime()
        getTheme(context) { theme ->
            if (theme == null) XAnalysis.report(context, "${from}_noTheme")
            else WrapImageLoader.getInstance().loadImage(theme.previewUrl, object : WrapImageLoader.OnImageLoadCallback {
                override fun onImageLoaded(bm: Bitmap?) = notify(context, theme, from, bm)
                // A failed preview still posts the notification, just without an image.
                override fun onFailed() = notify(context, theme, from, null)
            })
        }
    }

    private fun notify(context: Context, theme: Theme2, from: String, preview: Bitmap?) {
        val payload = FcmPayload("daily_${theme.sId}", context.getString(R.string.daily_free_theme),
            context.getString(R.string.daily_free_theme_content), FcmPayload.ACTION_APPLY_THEME)
        val builder = NotificationHelper.getBuilder(context).setAutoCancel(true).setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(payload.title).setContentText(payload.body).setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(PendingIntent.getActivity(context, theme.sId, FirebaseMessageHandleActivity.getIntent(context, payload, theme.sId),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // The preview serves both as the large icon and as the expanded big picture.
        preview?.let { builder.setLargeIcon(it).setStyle(NotificationCompat.BigPictureStyle().bigPicture(it)) }
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(2, builder.build())
        XAnalysis.report(context, "${from}_notified")
    }
}
