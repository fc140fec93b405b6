/*
 * Tests the theme flows against a local LeanCloudServer that each test starts and stops. Themes
 * are posted to the server's Theme2 class over REST, then the store, Home's theme dialog, the
 * new-themes popup and the upload screen are driven by clicks and synthetic touches. Shared static
 * helpers build a theme row, tap a RecyclerView child, read a view's texts and open the store from
 * Home's drawer button; ThemeRulesTest reuses putTheme, tap and openStore. Assertions read back
 * InternalConfigs, BerrisPreference, the shadow wallpaper, started intents, the latest dialog and
 * the server's rows.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.HomeStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.local.LeanCloudServer;
import com.activeandroid.query.Select;
import com.ss.berris.impl.BerrisPreference;
import com.ss.berris.terminal.TerminalActivity;
import com.ss.berris.themes.Theme2;
import com.ss.berris.themes.UploadThemeActivity;
import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 21-24 from Home: theme store, apply and preview, new-theme popup, upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class ThemeJobsTest {
    private LeanCloudServer server;

    @Before
    public void setUp() throws Exception {
        // There is no retry here: a failure to start fails the test at once.
        server = LeanCloudServer.start(Jobs.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** a theme as the backend holds it in Theme2: its configs JSON sets a keyboard style and a wallpaper (a colour) */
    static void putTheme(int id, int minVersion) throws Exception {
        // The triple escapes give \" in the Java string, so cfg sits as a quoted JSON string
        // inside the cConfigs field of the request body below.
        String cfg = "{\\\"configs\\\":{\\\"keyboardStyle\\\":3},\\\"wallpaper\\\":\\\"-12566464\\\"}";
        // cPreview points at a bundled drawable by its resource id; minVersion is passed through
        // unchanged.
        Jobs.rest("POST", "/1.1/classes/Theme2", "{\"cId\":" + id + ",\"cPreview\":\"drawable://" + com.ss.berries.R.drawable.theme160
                + "\",\"cConfigs\":\"" + cfg + "\",\"cPackageName\":\"com.ss.aris\",\"minVersion\":" + minVersion + "}");
    }

    /** a finger's tap on the item view [child] of [rv] */
    static void tap(View rv, View child) {
        // a receives rv's screen position and b the child's.
        int[] a = new int[2], b = new int[2];
        rv.getLocationOnScreen(a);
        child.getLocationOnScreen(b);
        // Centre of the child relative to rv: with rv at (0, 100) and a 200x80 child at (0, 160),
        // x = 100 and y = 60 + 40 = 100.
        float x = b[0] - a[0] + child.getWidth() / 2f, y = b[1] - a[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the RecyclerView rather than the child, so it handles them as it would
        // a finger's tap; DOWN and UP are 50 ms apart.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    static String shown(View v) {
        // Joined with " | " so failure messages keep the separate texts apart.
        return String.join(" | ", texts(v, new ArrayList<>()));
    }

    /** the drawer's Themes button opens the store (TerminalActivity code 2), listing the server's themes cached in Theme2 */
    static RecyclerView openStore(Home home) {
        home.findViewById(com.ss.arison.R.id.btn_themes).performClick();
        // The click starts TerminalActivity rather than changing Home's own views; the fragment
        // extra "2" selects the store.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("2", started.getStringExtra("fragment"));
        // Built from the started intent so the store receives the same extras.
        TerminalActivity store = Robolectric.buildActivity(TerminalActivity.class, started).setup().visible().get();
        idle(3);
        return store.findViewById(com.ss.berries.R.id.app_theme_rv);
    }

    @Test
    public void job21_storeShowsServerThemesAndAnUnpaidPickRunsTheAdPath() throws Exception {
        putTheme(101, 0);
        putTheme(102, 0);
        Home home = Jobs.home();
        RecyclerView rv = openStore(home);
        // the server keeps the rows of earlier tests in this JVM: look for ours
        java.util.List<?> shown = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
        // 102 was posted last and is listed first; 101 follows somewhere after it.
        assertTrue(shown.toString().startsWith("[102, ") && shown.toString().contains("101, "));
        // The listed themes are also cached locally, keyed by sId.
        assertNotNull(new Select().from(Theme2.class).where("sId = ?", 101).executeSingle());

        // Tapping a theme that is not yet paid for opens a dialog offering an ad.
        tap(rv, rv.getChildAt(0));
        Dialog watch = ShadowDialog.getLatestDialog();
        assertTrue(shown(watch.getWindow().getDecorView()).contains("Watch an ad"));
        watch.findViewById(com.ss.berries.R.id.btn_earn_points).performClick();
        idle(1);
        assertEquals("", new InternalConfigs(home).getAppliedThemesIds()); // no ad fills: not applied
    }

    /** Home's theme dialog applies a theme; Home restarts and the launcher offers keep / more themes */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the wallpaper's pixels drawn
    public void job22_appliedThemeRestartsHomeWithKeepOverlay() throws Exception {
        Home home = Jobs.home();
        putTheme(151, 0); // after Home's own check: no new-theme popup
        // Opens Home's theme dialog; its first item is theme 151.
        home.displayThemes("test");
        idle(1);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(com.talsavia.core.R.id.recyclerView);
        tap(rv, rv.getChildAt(0));
        // Applying records the id with a trailing semicolon and copies keyboardStyle 3 from the
        // theme's configs.
        assertEquals("151;", new InternalConfigs(home).getAppliedThemesIds());
        assertEquals(3, new InternalConfigs(home).getKeyboardStyle());
        // The wallpaper is stored as the same string that the theme JSON holds.
        assertEquals("-12566464", new BerrisPreference(home).getWallpaper(home.getPackageName()));
        idle(1); // Home sets it as the system wallpaper (TerminalLauncher is an ISystemWallpaper launcher)
        android.graphics.Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(home)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        // That number, read as a colour int, fills the system wallpaper bitmap.
        assertEquals(-12566464, wallpaper.getPixel(0, 0));

        // Applying also started a new Home whose action extra of 1 shows the keep / more themes
        // overlay in theme_preview_container.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(1, restart.getIntExtra("action", 0));
        Home home2 = Robolectric.buildActivity(Home.class, restart).setup().visible().get();
        idle(2);
        ViewGroup container = home2.findViewById(com.ss.arison.R.id.theme_preview_container);
        // btn_keep dismisses the overlay and leaves the container empty.
        home2.findViewById(com.ss.arison.R.id.btn_keep).performClick();
        assertEquals(0, container.getChildCount());
    }

    /** the campaign themes not cached yet come from the server beside the cached ones */
    @Test
    public void job22_campaignThemesNotCachedYetComeFromTheServer() throws Exception {
        Home home = Jobs.home();
        // 151 exists only in the local cache and 158 only on the server.
        Theme2 cached = new Theme2();
        cached.setSId(151);
        cached.save();
        putTheme(158, 0);
        home.displayThemes("test");
        idle(1);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(com.talsavia.core.R.id.recyclerView);
        // A probe with only sId 158 set, checked against the dialog adapter's items with contains.
        Theme2 fetched = new Theme2();
        fetched.setSId(158);
        assertTrue(((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().contains(fetched));
    }

    /** themes new on the server pop up over the alias result 19; tapping the popup offers them and clears the hint */
    @Test
    public void job23_newThemePopupOpensThemes() throws Exception {
        // Posted before Home opens, so Home's own check sees it as new.
        putTheme(151, 0);
        Home home = Jobs.home();
        idle(1);
        ViewGroup container = home.findViewById(com.ss.arison.R.id.theme_preview_container);
        // The popup is the only text in the container.
        assertEquals("NEW THEMES", shown(container));
        container.getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        // Tapping the popup clears the stored new-themes hint, and the dialog it opens offers More
        // themes.
        assertEquals("", new InternalConfigs(home).getHasNewThemes());
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("More themes"));
    }

    /** a picked screenshot is compressed and uploaded: a Theme2 row and its file as a base64 ThemeFiles row */
    @Test
    public void job24_uploadThemeToServer() throws Exception {
        Activity up = Robolectric.buildActivity(UploadThemeActivity.class, new Intent().putExtra("isTestServer", false)).setup().visible().get();
        // Permissions are granted on the shadow first, then the callback is called by hand with
        // request code 1028 and result 0, which is PERMISSION_GRANTED.
        shadowOf(up).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        up.findViewById(com.ss.berries.R.id.btn_start).performClick();
        up.onRequestPermissionsResult(1028, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        // The image-pick intent, answered below with a file URI.
        Intent pick = shadowOf(up).getNextStartedActivity();
        java.io.File img = new java.io.File(up.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(img)) {
            // A blank 55x112 PNG written to the cache dir is the picked image.
            android.graphics.Bitmap.createBitmap(55, 112, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle(2);
        // The same button steps through the flow: the first click compresses, and afterwards the
        // button reads UPLOAD.
        up.findViewById(com.ss.berries.R.id.btn_start).performClick(); // COMPRESS IMAGE
        idle(2);
        assertEquals("UPLOAD", shown(up.findViewById(com.ss.berries.R.id.btn_start)));
        up.findViewById(com.ss.berries.R.id.btn_start).performClick();
        idle(2);
        // A successful upload finishes the activity.
        assertTrue(up.isFinishing());
        // The first Theme2 row on the server; its preview ends in .jpg, the compressed image.
        org.json.JSONObject theme = new org.json.JSONObject(Jobs.rest("GET", "/1.1/classes/Theme2", null)).getJSONArray("results").getJSONObject(0);
        assertEquals("com.ss.aris", theme.getString("cPackageName"));
        assertTrue(theme.getString("cPreview").endsWith(".jpg"));
        org.json.JSONObject file = new org.json.JSONObject(Jobs.rest("GET", "/1.1/classes/ThemeFiles", null)).getJSONArray("results").getJSONObject(0);
        // The picked file was shot.png; it is uploaded as a ThemeFiles row whose path begins with
        // shot/ and whose data is not empty.
        assertTrue(file.getString("path").startsWith("shot/") && file.getString("data").length() > 0);
    }
}
