/*
 * Runs system flows from Home against the local LeanCloud server. They cover password login, a
 * themes push reaching Home's promotion dialog, remote config defaults and analytics, the update
 * prompt for a theme needing a newer version, sharing to a picked app, back-key exit dialogs,
 * set-home hints, drawer buttons opening TerminalActivity fragments, and redeeming a server-held
 * code. Tests post EventBus events or click views as a user or another module would. They then
 * build the next activity from each started intent with Robolectric. Jobs.otherHome and
 * Jobs.noDefaultHome choose which launcher is default before Home starts.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.HomeStart.install;
import static com.ss.berris.home.HomeStart.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.leancloud.local.LeanCloudServer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.arison.a3is.EnableNotificationHintActivity;
import com.ss.arison.a3is.SetHomeHintActivity;
import com.ss.arison.configs.ConsoleWidgetIdChangedEvent;
import com.ss.berries.R;
import com.ss.berris.accounts.LoginActivity;
import com.ss.berris.configs.ConfigurationFragment;
import com.ss.berris.impl.BerrisPreference;
import com.ss.berris.terminal.TerminalActivity;
import com.ss.berris.themes.ApplyDefaultThemeHelper;
import com.ss.berris.themes.Theme2;
import com.ss.berris.themes.ThemeStore2Fragment;
import com.ss.common.util.share.ShareMenu;

import configs.RemoteConfig;
import fcm.FirebaseMessageHandleActivity;
import fcm.MyFirebaseMessagingService;
import indi.shinado.piping.account.LoginRequestEvent;
import indi.shinado.piping.account.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31-38, each from Home as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class SystemJobsTest {
    private LeanCloudServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LeanCloudServer.start(Jobs.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test // 31
    public void loginWithPasswordStoresTheUserOnTheServer() throws Exception {
        Home home = Jobs.home();
        EventBus.getDefault().post(new LoginRequestEvent(2)); // as the chat pipe asks
        // The event makes Home start LoginActivity, which is then built from that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_with_pwd).performClick();
        // Fetched again because pressing login-with-password opens a new dialog holding the form.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.account_input)).setText("test");
        ((EditText) d.findViewById(R.id.account_pwd)).setText("testpwd");
        ((CheckBox) d.findViewById(com.ss.views.R.id.checkbox)).setChecked(true);
        d.findViewById(R.id.btn_login).performClick();
        idle(3);
        // After the server round trip, the stored user's platform id matches the server record,
        // the Users class on the server contains it, and LoginActivity finishes.
        assertEquals("efgh5678", new UserManager(home).getUser().platformId);
        assertTrue(Jobs.rest("GET", "/1.1/classes/Users", null).contains("efgh5678"));
        assertTrue(login.isFinishing());
    }

    @Test // 32
    public void themesPushOpensTheThemesOnHome() {
        // Set before Home and the push, as PushActionsTest does for every push.
        Jobs.noDefaultHome();
        Jobs.home();
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("action", "3")).create().startCommand(0, 1);
        idle(1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.apply_theme), n.extras.getString(Notification.EXTRA_TITLE));
        FirebaseMessageHandleActivity handler = Robolectric.buildActivity(FirebaseMessageHandleActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        Intent toHome = shadowOf(handler).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        // Home started with the handler's intent opens a promotion dialog titled with the
        // apply-theme string.
        Robolectric.buildActivity(Home.class, toHome).setup();
        idle(1);
        TextView title = ShadowDialog.getLatestDialog().findViewById(com.ss.arison.R.id.promotion_title);
        assertEquals(app.getString(R.string.apply_theme), title.getText().toString());
    }

    @Test // 33
    public void remoteConfigServesItsDefaultsAndHomeReportsToAnalytics() {
        Jobs.home();
        // ALARM_GAP_HOUR reads 24 from the in-app defaults, with no server fetch.
        assertEquals(24, new RemoteConfig().getInt(RemoteConfig.Companion.getALARM_GAP_HOUR()));
        // Home's start writes log lines under the FirebaseAnalytics tag, which ShadowLog captures.
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test // 34
    public void themeNeedingANewerVersionOffersTheUpdate() {
        Home home = Jobs.home();
        Theme2 theme = new Theme2();
        // A minVersion far above the app's version makes available() return false and also open an
        // AlertDialog whose positive button is the update string.
        theme.setMinVersion(999999);
        assertFalse(ApplyDefaultThemeHelper.INSTANCE.available(home, theme));
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(com.ss.arison.R.string.update), d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test // 35
    public void shareMenuSendsTheTextToThePickedApp() {
        Home home = Jobs.home();
        new ShareMenu(home, "https://example.com/t").show();
        Dialog d = ShadowDialog.getLatestDialog();
        // Menu options are found by tag; the picked app's package is the target of the started
        // intent.
        d.getWindow().getDecorView().findViewWithTag("whatsapp").performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        // The shared text gets a source query parameter naming the picked app.
        assertEquals("https://example.com/t?source=whatsapp", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test // 36
    public void backKeyOnHomeAsksAndQuits() {
        Home home = Jobs.home(); // the only home here, so the default one: the exit-home dialog asks
        key(home, KeyEvent.KEYCODE_BACK);
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(com.ss.berries.R.id.btn_ok).performClick();
        // OK in the exit dialog finishes Home.
        assertTrue(home.isFinishing());
    }

    @Test // 36: the hint over the settings a banner tap or the notification widget opens
    public void setHomeBannerAndNotificationWidgetShowTheirHints() {
        // Another launcher is made default before Home starts, so this app is not the home app.
        Jobs.otherHome();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("maxDisplayDrawerType0", 1)); // served: show the banner once
        Home home = Jobs.home();
        home.findViewById(com.ss.arison.R.id.btn_app_drawer).performClick();
        View decor = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of drawing to an off-screen canvas and advancing the clock by 100 ms, two
        // seconds in all, before the banner's button is clicked.
        for (int i = 0; i < 20; i++) { // frames slide the drawer open
            decor.draw(canvas);
            idle(0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        home.findViewById(com.ss.arison.R.id.drawer_banner).findViewById(com.ss.arison.R.id.btn_positive).performClick();
        idle(2);
        // The banner button starts two activities, in order: the hint first, then the system home
        // settings.
        Intent hint = shadowOf(home).getNextStartedActivity();
        assertEquals(SetHomeHintActivity.class.getName(), hint.getComponent().getClassName());
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        Activity a = Robolectric.buildActivity(SetHomeHintActivity.class, hint).setup().get();
        // A tap anywhere on the hint's root closes it.
        a.findViewById(com.ss.arison.R.id.root).performClick();
        assertTrue(a.isFinishing());
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("maxDisplayDrawerType0", 0));
        EventBus.getDefault().post(new ConsoleWidgetIdChangedEvent(4)); // the notification console, as the widget picker posts
        idle(1);
        ((ViewGroup) home.findViewById(com.ss.arison.R.id.console_widget)).findViewById(com.ss.arison.R.id.tap_4_permission).performClick();
        assertEquals(EnableNotificationHintActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // 36
    public void backKeyWhenAnotherHomeIsDefaultAsksAndQuits() {
        Jobs.otherHome();
        Home home = Jobs.home();
        // The flag is set only after Home has started, so it takes effect at the back press; it is
        // set back to false once the dialog is open.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("show_quit_dialog", true)); // served after start
        key(home, KeyEvent.KEYCODE_BACK);
        idle(1);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(java.util.Map.of("show_quit_dialog", false));
        Dialog d = ShadowDialog.getLatestDialog();
        // HomeStart.texts gathers the texts in the dialog's view tree, and the exit message must
        // be among them.
        assertTrue(HomeStart.texts(d.getWindow().getDecorView(), new java.util.ArrayList<>()).contains(home.getString(R.string.exit_content)));
        d.findViewById(com.ss.berries.R.id.btn_ok).performClick();
        assertTrue(home.isFinishing());
    }

    @Test // 37
    public void drawerButtonsOpenTheirFragmentsInTheTerminalActivity() {
        Home home = Jobs.home();
        // Both drawer buttons start TerminalActivity. Its first fragment depends on the intent:
        // the theme store for themes and the configuration screen for settings.
        home.findViewById(com.ss.arison.R.id.btn_themes).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity t = Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
        assertTrue(t.getSupportFragmentManager().getFragments().get(0) instanceof ThemeStore2Fragment);
        home.findViewById(com.ss.arison.R.id.btn_setting).performClick();
        t = Robolectric.buildActivity(TerminalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(t.getSupportFragmentManager().getFragments().get(0) instanceof ConfigurationFragment);
    }

    @Test // 38
    public void serverHeldCodeRedeemsOnce() throws Exception {
        // The code row is created unused on the local server before Home starts.
        Jobs.rest("POST", "/1.1/classes/RedeemCodes", "{\"code\":\"ARIS-7Q2X\",\"used\":false}");
        Home home = Jobs.home();
        home.redeem("ARIS-7Q2X");
        idle(3);
        assertEquals(app.getString(R.string.redeem_succeed), ShadowToast.getTextOfLatestToast());
        // A successful redeem shows the success toast, blocks ads in preferences and marks the
        // server row used.
        assertTrue(new BerrisPreference(home).isAdBlocked());
        assertTrue(Jobs.rest("GET", "/1.1/classes/RedeemCodes", null).contains("\"used\":true"));
    }
}
