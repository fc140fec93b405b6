/*
 * Listens for posted status-bar notifications and drops non-clearable and foreground-service ones.
 * It republishes the rest as NotificationEvent objects on the default EventBus. Creation and
 * destruction of the listener are also posted as lifecycle events, so subscribers can tell whether
 * the feed is running.
 */
package com.ss.berris.feed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ss.common.Logger;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.feed.NotificationEvent;
import indi.shinado.piping.feed.NotificationLifecycleEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

public class NotificationService extends NotificationListenerService {

    private static final String TAG = "NotificationService";

    private InternalConfigs configurations;

    public NotificationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        configurations = new InternalConfigs(this);
        EventBus.getDefault().post(NotificationLifecycleEvent.onCreate());
        Logger.d(TAG, "onCreate: " + hashCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(NotificationLifecycleEvent.onDestroy());
        Logger.d(TAG, "onDestroy: ");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        Logger.d(TAG, "onNotificationPosted: ");

        // Notification.extras and the EXTRA_TITLE and EXTRA_TEXT keys read below exist only from
        // KitKat on, so older systems are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }

        if(sbn == null){
            return;
        }

        Logger.d(TAG, "=============start=============");
        Logger.d(TAG, "id: " + sbn.hashCode());

        // Non-clearable notifications, such as ongoing ones, are dropped before any text is read.
        if (!sbn.isClearable()) {
            Logger.d(TAG, "byebye1: " + sbn.getPackageName());
            return;
        }

        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;

        // Masking the flags keeps only the foreground-service bit, so the comparison is true
        // exactly when that bit is set.
        int foregroundFlag = notification.flags &
                Notification.FLAG_FOREGROUND_SERVICE;
        if (foregroundFlag == Notification.FLAG_FOREGROUND_SERVICE) {
            Logger.d(TAG, "byebye2: " + sbn.getPackageName());
            return;
        }

        String title = null;
        String content = null;
        String notificationText = null;

        if (extras != null) {
            // The two-argument getCharSequence returns the given default when the key is absent or
            // maps to null, so toString is never called on null here.
            title = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
            content = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
            // Both parts must be non-empty. A title "Mail" with text "2 new" gives "Mail: 2 new",
            // while a missing title means nothing is sent.
            if (!title.isEmpty() && !content.isEmpty()) {
                notificationText = title + ": " + content;
            }
        }

        Logger.d(TAG, "notification: " + notificationText);
        if (notificationText != null) {
            send(sbn.getPackageName(), title, content, notification.contentIntent);
        }

    }

    private void send(String packageName, String title, String text, PendingIntent contentIntent) {
        if (title == null || text == null) {
            return;
        }

        Intent intent = getIntent(contentIntent);
        if(intent == null){
            Logger.d(TAG, "intent -> null");
        }else{
            Logger.d(TAG, "intent -> " + intent.toString());
        }
        EventBus.getDefault().post(new NotificationEvent(title,text, packageName, contentIntent));
    }

    /**
     * Looks up PendingIntent's getIntent by reflection and invokes it. Any failure, including a
     * missing method or a null PendingIntent, is caught and yields null.
     */
    private Intent getIntent(PendingIntent intent){
        try {
            Method method = PendingIntent.class.getDeclaredMethod("getIntent");
            return (Intent)method.invoke(intent);
        } catch (Exception e) {
            return null;
        }
    }

}
