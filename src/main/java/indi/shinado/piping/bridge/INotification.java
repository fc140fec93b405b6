package indi.shinado.piping.bridge;

import indi.shinado.piping.feed.NotificationEvent;
import indi.shinado.piping.feed.NotificationLifecycleEvent;

/** A launcher showing the device's notifications in its feed. */
public interface INotification {
    /**
     * Each call forwards one kind of notification change to the launcher's feed.
     */
    void onNotificationStyleChanged(int style);
    void onNotificationEvent(NotificationEvent event);
    void onNotificationLifecycleEvent(NotificationLifecycleEvent event);
}
