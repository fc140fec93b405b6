/*
 * Feeds push messages to MyFirebaseMessagingService as Firebase delivers them, as a
 * messaging-event intent whose extras are the data fields. It then reads the notification the
 * service posts and replays its tap through FirebaseMessageHandleActivity. Tests check each title
 * and where the tap leads. For a theme-carrying push they check that a valid theme is stored in
 * the ActiveAndroid table and that broken JSON stores nothing.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.leancloud.local.LeanCloudServer;
import com.activeandroid.query.Select;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ss.berries.R;
import com.ss.berris.themes.Theme2;

import fcm.FcmPayload;
import fcm.FirebaseMessageHandleActivity;
import fcm.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 32's rules: each data action of a push, delivered as the messaging service delivers it, and where its tap leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class PushActionsTest {
    private LeanCloudServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LeanCloudServer.start(Jobs.url());
        Jobs.noDefaultHome(); // pushes are kept off the screen while Aris is the default home
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification push(String... kv) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments are alternating keys and values; an odd count would throw
        // ArrayIndexOutOfBoundsException on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) intent.putExtra(kv[i], kv[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle(1);
        // Returns the notification posted under id 1, or null when the service showed nothing; the
        // release-build test relies on that null.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** taps the notification: what the push handler starts */
    private Intent tap(Notification n) {
        // The saved intent is what the content PendingIntent would send, so building the handler
        // from it replays the tap.
        FirebaseMessageHandleActivity a = Robolectric.buildActivity(FirebaseMessageHandleActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void plainMessageShowsItsTextAndOpensItsLink() {
        Notification n = push("action", "1", "id", "m1", "title", "Hello", "body", "agent", "link", "https://example.com/blog");
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        // The push's link becomes the data of the intent the tap starts.
        assertEquals("https://example.com/blog", tap(n).getDataString());
    }

    @Test
    public void actionPushesReachHomeWithTheirCode() {
        int[] actions = {FcmPayload.ACTION_UNLOCK, FcmPayload.ACTION_THEMES, FcmPayload.ACTION_MEMORY};
        int[] titles = {R.string.unlock_widget, R.string.apply_theme, R.string.memory_spike};
        // Each action code reaches Home unchanged as the int extra "flag", and its notification
        // title is the matching string resource.
        for (int i = 0; i < actions.length; i++) {
            Notification n = push("action", String.valueOf(actions[i]));
            assertEquals(app.getString(titles[i]), n.extras.getString(Notification.EXTRA_TITLE));
            Intent home = tap(n);
            assertEquals(Home.class.getName(), home.getComponent().getClassName());
            assertEquals(actions[i], home.getIntExtra("flag", 0));
        }
    }

    @Test
    public void newThemePushKeepsTheThemeAndABadOneIsDropped() {
        // Broken theme JSON stores no row, and the push does not throw.
        push("action", "7", "theme", "{broken");
        assertNull(new Select().from(Theme2.class).executeSingle());
        push("action", "7", "theme", "{\"configs\":\"0\",\"minVersion\":1,\"packageName\":\"p\",\"preview\":\"\","
                + "\"lastUpdateTime\":1,\"sId\":41,\"subPackageName\":\"s\"}");
        // The broken push left no row, so the single row read here is theme 41.
        Theme2 theme = new Select().from(Theme2.class).executeSingle();
        assertEquals(41, theme.getSId());
    }

    @Test
    public void testPushShowsNothingOnAReleaseBuild() {
        // On this build ACTION_TEST posts nothing, so push returns null.
        assertNull(push("action", String.valueOf(FcmPayload.ACTION_TEST)));
    }
}
