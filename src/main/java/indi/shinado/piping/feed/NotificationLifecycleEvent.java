/*
 * Holds one listener lifecycle status in an immutable int; the factories give 1 or -1, but the
 * public constructor accepts any int.
 */
package indi.shinado.piping.feed;

/** The notification listener started (status 1) or stopped (status -1). */
public class NotificationLifecycleEvent {
    public final int status;

    public NotificationLifecycleEvent(int status) {
        this.status = status;
    }

    public static NotificationLifecycleEvent onCreate() {
        return new NotificationLifecycleEvent(1);
    }

    public static NotificationLifecycleEvent onDestroy() {
        return new NotificationLifecycleEvent(-1);
    }
}
