/*
 * Robolectric tests of the surfaces around Home's terminal: plugin slots, the console widget,
 * banner widgets, the app drawer and its menu, the dock, dragging, the lock, notifications and
 * icon packs. Most tests start Home through start, which installs Notes first, then act through
 * clicks, synthetic touch events or posted EventBus events and read the screen with texts and
 * find. The static helpers lay a list out at 480 px wide so its rows exist before touch positions
 * are taken from them, and tap holds the finger a second for a long press. A local LeanCloudServer
 * runs per test unless another process already holds its port.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.HomeStart.install;
import static com.ss.berris.home.HomeStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanobex.iconpack.IconPackApplyEvent;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.feed.NotificationService;
import indi.shinado.piping.config.InternalConfigs;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowPackageManager;
import static org.robolectric.Shadows.shadowOf;

import cn.leancloud.local.LeanCloudServer;
import com.ss.arison.R;
import com.ss.arison.a5is.TerminalLauncher;
import com.ss.arison.configs.ConsoleWidgetIdChangedEvent;
import com.ss.arison.plugins.PluginFactory;
import com.ss.arison.plugins.PluginSettings;
import com.ss.arison.views.WindowLayout;
import com.ss.views.drawer.NullableDraggableAdapter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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

/** Jobs 7-14: the surfaces around the terminal of the launcher Home hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class HomeSurfacesTest {
    private LeanCloudServer server;

    @Before
    public void setUp() throws Exception {
        try {
            // Starting can fail with BindException when another run already serves the port; the
            // server is then left null and the tests use that one.
            server = LeanCloudServer.start(RuntimeEnvironment.getApplication().getString(com.ss.berries.R.string.leancloud_server_url));
        } catch (java.net.BindException e) {
            server = null; // another run on this machine serves the port
        }
    }

    @After
    public void tearDown() {
        // Only a server this test started is stopped, since another run's server cannot be.
        if (server != null) server.stop();
    }

    static View find(View root, String text) {
        // Depth first, returning the first TextView whose text contains the given text; unlike
        // texts it ignores visibility, and it returns null when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0, so each event stands alone at
        // the given point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static int drawerPosition(Home home, String label) {
        // The drawer is opened first so its list is filled before positions are read.
        home.findViewById(R.id.btn_app_drawer).performClick();
        idle(1);
        RecyclerView drawer = home.findViewById(R.id.app_drawer);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) drawer.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The result is an adapter position, which tap later resolves to a laid-out row.
            if (label.equals(((Pipe) adapter.getItem(i)).getDisplayName())) return i;
        }
        // Failing here names the missing label instead of a later null row.
        throw new AssertionError(label + " not in the drawer");
    }

    static Home start() {
        // Notes is installed before Home is built so every test that uses this finds it in the
        // drawer and results.
        install(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        idle(3);
        return home;
    }

    static List<String> texts(View v) {
        return HomeStart.texts(v, new ArrayList<>());
    }

    /** a finger on the item of the list (held for a long press) */
    static void layout(View rv) {
        // 480 px exactly wide and up to 800 px high, laid out at the origin, so rows have real
        // bounds for touch coordinates.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
    }

    static void tap(RecyclerView rv, int position, boolean longPress) {
        layout(rv);
        // The row must lie within the 800 px height laid out above, or findViewByPosition returns
        // null.
        View child = rv.getLayoutManager().findViewByPosition(position);
        // The centre of the row, so the touch hits that row and not its neighbours.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With longPress the finger stays down a full second of idle before lifting, longer than
        // the long-press wait, so a long press fires instead of a click.
        if (longPress) idle(1);
        // The up event keeps the down time t but carries the current time, so the gesture has its
        // real length.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    @Test
    public void pluginSlotsShowTheirPluginsAndThePickedOneReplacesIt() {
        Home home = start();
        View slot1 = home.findViewById(R.id.plugin_slot1);
        assertFalse(texts(slot1).isEmpty());
        assertFalse(texts(home.findViewById(R.id.plugin_slot2)).isEmpty());
        slot1.findViewById(R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tutorial list is ordered as PluginFactory's ids, so the index of id 3 in that list
        // is the row to tap.
        tap(dialog.findViewById(com.ss.berries.R.id.tutorial_rv), PluginFactory.INSTANCE.getIds().indexOf(3), false);
        idle(3);
        // The picked plugin is stored for slot index 1 as id 3, and the slot shows text again
        // after the swap.
        assertEquals(3, new PluginSettings(home).getPluginId(1));
        assertTrue(texts(home.findViewById(R.id.plugin_slot1)).toString(), texts(home.findViewById(R.id.plugin_slot1)).size() > 0);
    }

    @Test
    public void everyPluginShowsItsContentAndALockedOneItsUnlockChain() {
        Home home = start();
        TerminalLauncher launcher = (TerminalLauncher) home.getMRemoteActivity();
        ViewGroup slot = home.findViewById(R.id.plugin_slot2);
        // Every id the factory knows is loaded into slot 2 and must put at least one view in its
        // content area.
        for (int id : PluginFactory.INSTANCE.getIds()) {
            launcher.select(2, id);
            ViewGroup content = slot.findViewById(R.id.content);
            assertTrue("plugin " + id, content.getChildCount() > 0);
        }
        // Plugin 4 shows its lock area in this state, and tapping its text area must open a dialog
        // that is showing.
        launcher.select(2, 4);
        idle(1);
        assertEquals(View.VISIBLE, slot.findViewById(R.id.lock_area).getVisibility());
        slot.findViewById(R.id.text_area).performClick();
        idle(1);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** a declined premium offer for a locked memory widget goes on to a free way to unlock it: rate us */
    @Test
    public void aDeclinedPremiumOfferForALockedWidgetOffersAFreeWay() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance(); // served once the widget and the offer exist: each loads the xml defaults anew
        try {
            Home home = start();
            ((TerminalLauncher) home.getMRemoteActivity()).select(2, 29);
            idle(1);
            // Set before the tap so the locked widget's first offer is the premium one.
            config.setDefaultsAsync(Map.of("unlock_plugin_premium_1st", true));
            home.findViewById(R.id.plugin_slot2).findViewById(R.id.text_area).performClick();
            idle(1);
            // Set after the premium offer is up and before it is declined, so the free way is what
            // the decline leads to.
            config.setDefaultsAsync(Map.of("always_unlock_memory_widget", true));
            ShadowDialog.getLatestDialog().onBackPressed(); // the premium offer declined
            idle(1);
            // After the back press the latest dialog is the follow-up offer, which must be showing
            // and have a dismiss button.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss));
        } finally {
            // The config is a shared instance, so both flags are turned off again here or the next
            // test would see them.
            config.setDefaultsAsync(Map.of("unlock_plugin_premium_1st", false, "always_unlock_memory_widget", false));
        }
    }

    @Test
    public void theConsoleWidgetFollowsThePickedId() {
        Home home = start();
        View widget = home.findViewById(R.id.console_widget);
        assertTrue(((ViewGroup) widget).getChildCount() > 0);
        // After each posted id the widget holds exactly one child, so the new widget replaces the
        // old one instead of being added beside it.
        for (int id : new int[]{2, 5}) {
            EventBus.getDefault().post(new ConsoleWidgetIdChangedEvent(id));
            idle(1);
            assertEquals(1, ((ViewGroup) widget).getChildCount());
        }
    }

    @Test
    public void bannerWidgetsShowBatteryTermuxAndFiles() throws Exception {
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();
        // mkdirs and createNewFile both return true only when they create something, so the
        // storage starts with just these files as expected by the list checks below.
        assertTrue(new java.io.File(storage, "Music").mkdirs() && new java.io.File(storage, "Music/song.mp3").createNewFile());
        assertTrue(new java.io.File(storage, "readme.txt").createNewFile());
        Home home = start();
        List<String> shown = texts(home.findViewById(R.id.banner_widgets));
        System.out.println("BANNERS: " + shown);
        ViewGroup row = home.findViewById(R.id.banner_widgets);
        // Three banners in the row; their widths are only known after layOut.
        assertEquals(3, row.getChildCount());
        HomeStart.layOut(home); // the three banners share the row: each one is seen
        for (int i = 0; i < 3; i++) assertTrue("banner " + i + " is 0 px wide", row.getChildAt(i).getWidth() > 0);
        // no storage permission: the files banner offers to ask for it; granted, it lists the storage root
        View permission = home.findViewById(R.id.tap_4_permission);
        // The permission prompt is visible because the test starts without the storage permission.
        assertEquals(View.VISIBLE, permission.getVisibility());
        permission.performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Granting and then calling onRequestPermissionsResult with 0, PERMISSION_GRANTED, mimics
        // the user accepting the request that was just made.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        idle(1);
        assertEquals(View.GONE, permission.getVisibility());
        RecyclerView files = home.findViewById(R.id.filesystem_recyclerView);
        HomeStart.layOut(home); // in its third of the row, each file keeps to its own column: a tap on it opens it, not its neighbour
        View music = files.getLayoutManager().findViewByPosition(0);
        // The right edge of row 0 must not pass the left edge of row 1, so the two files sit in
        // separate columns.
        assertTrue("Music overlaps readme.txt", music.getRight() <= files.getLayoutManager().findViewByPosition(1).getLeft());
        assertEquals(List.of("Music", "readme.txt"), texts(files));
        tap(files, 0, false); // a folder opens
        layout(files);
        // Inside Music the list shows a /.. entry to go back up, then the folder's one file.
        assertEquals(List.of("/..", "song.mp3"), texts(files));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Earlier started activities were drained above, so the next started activity is the one
        // this tap causes.
        tap(files, 1, false); // a file runs through the console: opened by the app for its type
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().getPath().endsWith("Music/song.mp3"));
    }

    @Test
    public void drawerListsAppsAToZAndATapLaunches() {
        Home home = start();
        int notes = drawerPosition(home, "Notes");
        // the letter bubble is hidden until the side bar is touched, then shows beside it
        View tips = home.findViewById(R.id.quickSideBarTipsView), bar = home.findViewById(R.id.quickSideBarView);
        // The letter bubble starts hidden; touching the side bar at (10, 1), near its top, shows
        // it.
        assertEquals(View.GONE, tips.getVisibility());
        HomeStart.layOut(home);
        touch(bar, MotionEvent.ACTION_DOWN, 10, 1);
        assertEquals(View.VISIBLE, tips.getVisibility());
        HomeStart.layOut(home);
        // The bubble must lie wholly left of the bar and be narrower than half the bar's left
        // offset, so it sits beside the bar.
        assertTrue(tips.getRight() <= bar.getLeft() && tips.getWidth() < bar.getLeft() / 2);
        touch(bar, MotionEvent.ACTION_UP, 10, 1);
        assertEquals(View.GONE, tips.getVisibility());
        tap(home.findViewById(R.id.app_drawer), notes, false);
        assertEquals("com.example.notes", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        home.findViewById(R.id.btn_wallpaper).performClick();
        // The wallpaper button starts a chooser rather than one fixed app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void anAppDraggedFromTheDrawerOntoTheDockIsAdded() {
        Home home = start();
        RecyclerView drawer = home.findViewById(R.id.app_drawer);
        int notes = drawerPosition(home, "Notes");
        layout(drawer);
        View item = drawer.getLayoutManager().findViewByPosition(notes);
        // Only a down at the row's centre, no up, so the hold below turns into a long press that
        // picks the app up.
        touch(drawer, MotionEvent.ACTION_DOWN, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        idle(1); // held, not let go: the long press picks the app up for the drag
        View dock = home.findViewById(R.id.selections);
        int[] loc = new int[2];
        dock.getLocationInWindow(loc);
        // The drop point is the dock's centre shifted 24 dp down, scaled by the screen density; at
        // density 1 that is 24 px below the centre.
        float x = loc[0] + dock.getWidth() / 2f, y = loc[1] + dock.getHeight() / 2f + 24 * home.getResources().getDisplayMetrics().density;
        // The move and the up go to the drawer because the gesture began there, which is where the
        // drag is tracked.
        touch(drawer, MotionEvent.ACTION_MOVE, x, y);
        touch(drawer, MotionEvent.ACTION_UP, x, y);
        idle(2);
        System.out.println("DOCK: " + texts(dock));
        assertTrue(texts(dock).contains("Notes"));
    }

    @Test
    public void anItemDraggedPastAnotherOntoAnEmptySlotLandsThere() {
        // Four slots with the last one empty; null marks an empty slot.
        List<String> slots = new ArrayList<>(Arrays.asList("Notes", "Camera", "Clock", null));
        NullableDraggableAdapter<String, BaseViewHolder> adapter = new NullableDraggableAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, slots) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
            }
        };
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(adapter);
        layout(rv);
        RecyclerView.ViewHolder notes = rv.findViewHolderForAdapterPosition(0);
        adapter.onItemDragStart(notes);
        adapter.onItemDragMoving(notes, rv.findViewHolderForAdapterPosition(1));
        // Notes first passes Camera, giving Camera, Notes, Clock, null, and is then dropped on the
        // empty slot; the empty slot takes Notes's place at 1 while Clock stays where it was.
        adapter.onItemDragMoving(notes, rv.findViewHolderForAdapterPosition(3));
        adapter.onItemDragEnd(notes);
        assertEquals(Arrays.asList("Camera", null, "Clock", "Notes"), adapter.getData());
    }

    @Test
    public void aWindowAddedWithoutParamsStaysWhereItWasDragged() {
        WindowLayout windows = new WindowLayout(RuntimeEnvironment.getApplication(), null);
        View window = new View(windows.getContext());
        windows.addView(window);
        layout(windows);
        touch(windows, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves 50 px right and 80 px down, from (10, 10) to (60, 90).
        touch(windows, MotionEvent.ACTION_MOVE, 60, 90);
        touch(windows, MotionEvent.ACTION_UP, 60, 90);
        windows.requestLayout();
        // A fresh layout pass after requestLayout, so the check shows the window keeps its dragged
        // place and is not put back at the origin.
        layout(windows);
        // 50 and 80 are the drag's offsets, 60 minus 10 and 90 minus 10.
        assertEquals(50, window.getLeft());
        assertEquals(80, window.getTop());
    }

    @Test
    public void aPostedNotificationShowsInTheWidget() {
        // Widget 4 is chosen before Home starts, so Home shows it as its console widget.
        new InternalConfigs(RuntimeEnvironment.getApplication()).setConsoleWidgetId(4);
        Home home = start();
        Notification n = new Notification();
        n.extras.putCharSequence(Notification.EXTRA_TITLE, "Alice");
        n.extras.putCharSequence(Notification.EXTRA_TEXT, "lunch at noon");
        n.contentIntent = PendingIntent.getActivity(home, 0, new Intent().setClassName("com.example.notes", "com.example.notes.Main"), PendingIntent.FLAG_IMMUTABLE);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The notification is posted straight to the service for the notes package, as if the
        // system had sent it.
        service.onNotificationPosted(new StatusBarNotification("com.example.notes", "com.example.notes", 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
        idle(2);
        RecyclerView feed = home.findViewById(R.id.console_widget).findViewById(R.id.recyclerView);
        layout(feed);
        List<String> shown = texts(feed);
        System.out.println("WIDGET: " + shown);
        assertTrue(shown.toString().contains("lunch at noon"));
        tap(feed, 0, false);
        // The first row starts nothing; the last row then sends the notification's content intent,
        // which opens com.example.notes.Main.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(feed, feed.getAdapter().getItemCount() - 1, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("TAPPED: " + started);
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());
    }

    @Test
    public void anAppInstalledWhileTheDrawerIsShownGoesUnderItsLetter() {
        // Camera before start and Mail after the drawer is open, so Mail must go between two apps
        // already listed.
        install(RuntimeEnvironment.getApplication(), "com.example.camera", "Camera");
        Home home = start();
        drawerPosition(home, "Notes");
        install(home, "com.example.mail", "Mail");
        // The PACKAGE_ADDED broadcast is what tells Home of the new app while the drawer is shown.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.mail")));
        idle(1);
        List<String> names = new ArrayList<>();
        for (Object p : ((BaseQuickAdapter<?, ?>) ((RecyclerView) home.findViewById(R.id.app_drawer)).getAdapter()).getData())
            names.add(((Pipe) p).getDisplayName());
        // retainAll keeps the list's order and drops other installed apps, leaving only the three
        // labels to compare.
        names.retainAll(List.of("Camera", "Mail", "Notes"));
        assertEquals(List.of("Camera", "Mail", "Notes"), names);
    }

    @Test
    public void theDrawerStillScrollsAfterALongPressLetGo() {
        // Forty apps make the drawer taller than the 800 px it is laid out in, so it has room to
        // scroll.
        for (int i = 0; i < 40; i++) install(RuntimeEnvironment.getApplication(), "com.example.app" + i, "App " + i);
        Home home = start();
        RecyclerView drawer = home.findViewById(R.id.app_drawer);
        tap(drawer, drawerPosition(home, "App 0"), true);
        layout(drawer);
        float x = drawer.getWidth() / 2f;
        touch(drawer, MotionEvent.ACTION_DOWN, x, 700);
        // The finger moves up from 700 to 100 in 50 px steps, twelve moves, which must scroll the
        // list even after the long press above.
        for (int y = 650; y >= 100; y -= 50) touch(drawer, MotionEvent.ACTION_MOVE, x, y);
        touch(drawer, MotionEvent.ACTION_UP, x, 100);
        assertTrue(drawer.computeVerticalScrollOffset() > 0);
    }

    static void pickFromAppMenu(Home home, int item) {
        tap(home.findViewById(R.id.app_drawer), drawerPosition(home, "Notes"), true);
        // The popup's content is followed through first children until the ListView; any other
        // view on that path must be a ViewGroup, or the cast throws.
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(v instanceof android.widget.ListView)) v = ((ViewGroup) v).getChildAt(0);
        ((android.widget.ListView) v).performItemClick(null, item, item);
        idle(1);
    }

    @Test
    public void theDrawersLongPressMenuUninstallsOrHidesBehindACode() {
        Home home = start();
        pickFromAppMenu(home, 0);
        Intent uninstall = shadowOf(home).getNextStartedActivity();
        // Menu item 0 starts ACTION_DELETE for the package, an uninstall request.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.notes", uninstall.getData().getSchemeSpecificPart());
        pickFromAppMenu(home, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_pwd)).setText("1234");
        ((TextView) dialog.findViewById(R.id.input_pwd2)).setText("1235");
        // The two codes differ, 1234 and 1235, so the dialog must refuse and stay open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.input_pwd2)).setText("1234");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        // With matching codes the dialog closes, the code is stored under the package name in
        // hidden_apps, and Notes leaves the drawer.
        assertEquals("1234", home.getSharedPreferences("hidden_apps", 0).getString("com.example.notes", null));
        for (Object p : ((BaseQuickAdapter<?, ?>) ((RecyclerView) home.findViewById(R.id.app_drawer)).getAdapter()).getData())
            assertFalse("Notes".equals(((Pipe) p).getDisplayName()));
    }

    @Test
    public void aLockedConsoleIgnoresTapsUntilUnlocked() {
        Home home = start();
        HomeStart.type(home, "notes");
        HomeStart.key(home, android.view.KeyEvent.KEYCODE_ENTER);
        idle(2);
        // Takes the Notes launch so that later checks see only activities started after the lock.
        shadowOf(home).getNextStartedActivity();
        ((ILock) home.getMRemoteActivity()).lock(null, null);
        idle(2);
        HomeStart.type(home, "pw");
        HomeStart.key(home, android.view.KeyEvent.KEYCODE_ENTER);
        idle(3);
        // The first pw entered after lock leaves the console locked; the same text entered again
        // below unlocks it.
        assertTrue(((ILock) home.getMRemoteActivity()).isLocked());
        System.out.println("LOCKED: " + texts(home.findViewById(R.id.console_display)));
        find(home.findViewById(R.id.console_display), "Notes").performClick();
        idle(1);
        // Tapping Notes in the locked console starts no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        HomeStart.type(home, "pw");
        HomeStart.key(home, android.view.KeyEvent.KEYCODE_ENTER);
        idle(3);
        assertFalse(((ILock) home.getMRemoteActivity()).isLocked());
    }

    @Test
    public void anInstalledIconPacksIconIsUsed() {
        Home home = start();
        String pack = "com.example.icons";
        install(home, pack, "Icons");
        android.content.ComponentName c = new android.content.ComponentName(pack, pack + ".Theme");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(c);
        // An activity answering org.adw.launcher.THEMES is what makes the package count as an icon
        // pack.
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(c, new IntentFilter("org.adw.launcher.THEMES"));
        Drawable icon = new ColorDrawable(0xFF00FF00);
        ShadowPackageManager.resources.put(pack, new Resources(home.getAssets(), home.getResources().getDisplayMetrics(), home.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Both appfilter and notes_icon get id 1, and every other name or package gets 0,
                // meaning not found.
                return pack.equals(pkg) && (name.equals("appfilter") || name.equals("notes_icon")) ? 1 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    org.xmlpull.v1.XmlPullParser p = Xml.newPullParser();
                    // The appfilter maps the Notes main component to the drawable named
                    // notes_icon.
                    p.setInput(new StringReader("<resources><item component=\"ComponentInfo{com.example.notes/com.example.notes.Main}\" drawable=\"notes_icon\"/></resources>"));
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{XmlResourceParser.class},
                            (proxy, m, args) -> m.getName().equals("close") ? null : org.xmlpull.v1.XmlPullParser.class.getMethod(m.getName(), m.getParameterTypes()).invoke(p, args));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                // Every id returns the same green drawable, so the check below can compare by
                // identity.
                return icon;
            }
        });
        new InternalConfigs(home).setIconPack(pack);
        // The pack is saved first and the event posted after, so Home reloads icons from the new
        // pack.
        EventBus.getDefault().post(new IconPackApplyEvent());
        idle(1);
        tap(home.findViewById(R.id.app_drawer), drawerPosition(home, "Notes"), true);
        // The long press shows the dragged app's icon, which must be the pack's drawable for
        // Notes.
        assertEquals(icon, ((ImageView) home.findViewById(R.id.drag_icon)).getDrawable());
    }
}
