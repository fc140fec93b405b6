package indi.shinado.piping.feed;

import android.app.PendingIntent;

/** A notification posted by another app, as read by NotificationService. */
public class NotificationEvent {
    public final String title, content, pkg;
    public final PendingIntent intent;

    public NotificationEvent(String title, String content, String pkg, PendingIntent intent) {
        this.title = title;
        this.content = content;
        this.pkg = pkg;
        this.intent = intent;
    }
}
