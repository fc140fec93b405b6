/*
 * Creates NotificationCompat builders that post to one app-wide channel, and creates that channel
 * the first time it is needed on Android O and later; callers set the notification content
 * themselves.
 */
package com.ss.common

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

class NotificationHelper {

    companion object {
        fun getBuilder(context: Context): NotificationCompat.Builder {
            val id = context.packageName + ".NOTIFICATION_MPLUS"
            // Notification channels exist only from API 26, so older versions use the builder
            // constructor that takes no channel.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                prepareChannel(context, id,
                        android.app.NotificationManager.IMPORTANCE_HIGH)
                NotificationCompat.Builder(context, id)
            } else {
                NotificationCompat.Builder(context)
            }
        }

        /**
         * The lint warning can be suppressed because this is only called behind the SDK check in
         * getBuilder.
         */
        @SuppressLint("NewApi")
        private fun prepareChannel(context: Context, id: String, importance: Int) {
            val appName = context.getString(R.string.app_name)
            val description = context.getString(R.string.notifications_channel_description)

            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The channel is created only once; later calls leave an existing channel unchanged,
            // including its name and importance.
            if (nm.getNotificationChannel(id) == null) {
                val nChannel = NotificationChannel(id, appName, importance)

                nChannel.description = description

                nm.createNotificationChannel(nChannel)
            }
        }
    }
}
