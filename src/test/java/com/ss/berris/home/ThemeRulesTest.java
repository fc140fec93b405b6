package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.local.LeanCloudServer;
import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ss.berris.configs.ApplyThemeHelper;
import com.ss.berris.configs.ThemeUploadHelper;
import com.ss.berris.impl.BerrisPreference;
import com.ss.berris.terminal.TerminalActivity;
import com.ss.berris.themes.ApplyDefaultThemeHelper;
import com.ss.berris.themes.Theme2;
import com.ss.berris.themes.UploadThemeActivity;
import indi.shinado.piping.config.InternalConfigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the theme jobs (21-24) rest on: paging of the store, the collection, restore, theme JSON, min version, upload failure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class ThemeRulesTest {
    private LeanCloudServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own local server at Jobs.url(), and tearDown stops it.
        server = LeanCloudServer.start(Jobs.url());
        com.activeandroid.ActiveAndroid.getDatabase(Theme2.class).delete("Theme2", null, null); // the cache outlives a test in this JVM
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts the items in the adapter's data, not the laid-out views, so it reports what has
     * loaded rather than what is on screen. Any adapter other than a BaseQuickAdapter throws
     * ClassCastException here.
     */
    private static int shown(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** 25 themes on the server, a page is 20: the newest page shows, scrolling to its end loads the older 5 */
    @Test
    public void storeLoadsTheNextPageFromTheServerAtTheEnd() throws Exception {
        // 25 themes make one full page of 20 plus 5 more, with ids 201 to 225.
        for (int i = 1; i <= 25; i++) {
            ThemeJobsTest.putTheme(200 + i, 0);
            Thread.sleep(3); // distinct updatedAt
        }
        RecyclerView rv = ThemeJobsTest.openStore(Jobs.home());
        assertEquals(20, shown(rv));
        // Position 19 is the last item of the first page, and reaching it asks for the next page.
        // idle lets that page arrive.
        rv.scrollToPosition(19);
        idle(2);
        assertEquals(25, shown(rv));
        // Both pages end up in the local cache, not only the first.
        assertEquals(25, new Select().from(Theme2.class).execute().size());
    }

    /** cached themes page locally too: the next page is older than the last shown one, none repeated */
    @Test
    public void storeLoadsTheNextPageFromTheCacheAtTheEnd() {
        for (int i = 1; i <= 25; i++) {
            Theme2 t = new Theme2("drawable://" + com.ss.berries.R.drawable.theme160, "com.ss.aris");
            t.setSId(300 + i);
            // Times run from 1000 (id 301) to 25000 (id 325). Newest first puts 325 at index 0 and
            // 301 last, at index 24.
            t.setLastUpdateTime(1000L * i);
            t.save();
        }
        RecyclerView rv = ThemeJobsTest.openStore(Jobs.home());
        assertEquals(20, shown(rv));
        rv.scrollToPosition(19);
        idle(2);
        assertEquals(25, shown(rv));
        assertEquals(301, ((Theme2) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().get(24)).getSId());
    }

    /** an applied theme sits in "my collection"; tapping it there applies it again and closes the store */
    @Test
    public void collectedThemeAppliesFromMyCollection() throws Exception {
        ThemeJobsTest.putTheme(151, 0);
        Home home = Jobs.home();
        ThemeJobsTest.openStore(home); // caches it
        InternalConfigs ic = new InternalConfigs(home);
        ic.applyTheme(151);
        // The style is changed after applying, so a 3 later on can only come from applying the
        // theme again.
        ic.setKeyboardStyle(1);
        RecyclerView rv = ThemeJobsTest.openStore(home);
        TerminalActivity store = (TerminalActivity) rv.getContext();
        RecyclerView mine = store.findViewById(com.ss.berries.R.id.my_collections_rv);
        assertEquals(1, shown(mine));
        ThemeJobsTest.tap(mine, mine.getChildAt(0));
        assertEquals(3, ic.getKeyboardStyle());
        // A finishing store means the tap closed it.
        assertTrue(store.isFinishing());
    }

    /** the look kept when a subscription starts comes back when the user answers RESTORE to the config-changed overlay */
    @Test
    public void restoreOnTheConfigChangedOverlayBringsTheKeptLookBack() {
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup().visible();
        idle(2);
        InternalConfigs ic = new InternalConfigs(app);
        // Style 2 is the look kept by restoreTheme; the 3 set afterwards is what RESTORE must
        // undo.
        ic.setKeyboardStyle(2);
        ic.restoreTheme(new ThemeUploadHelper(c.get(), false, 0).extractTheme(null));
        ic.setKeyboardStyle(3);
        // Pausing and resuming is what brings up the config-changed overlay.
        c.pause().resume();
        idle(1);
        ViewGroup container = c.get().findViewById(com.ss.arison.R.id.theme_preview_container);
        // btn_no is the RESTORE answer. It brings back the kept 2 and removes the overlay from the
        // container.
        container.findViewById(com.ss.berries.R.id.btn_no).performClick();
        assertEquals(2, ic.getKeyboardStyle());
        assertEquals(0, container.getChildCount());
    }

    /** a theme's configs replace the look (bookkeeping "#" keys skipped), no wallpaper resets it; a broken JSON changes nothing */
    @Test
    public void themeJsonReplacesTheLookAndABrokenOneIsIgnored() {
        InternalConfigs ic = new InternalConfigs(app);
        BerrisPreference bPref = new BerrisPreference(app);
        ic.setTextSize(20);
        // "#appliedThemes" is skipped, so the applied ids come from the id argument ("7;"), not
        // from the JSON ("9;").
        ApplyThemeHelper.applyTheme(app, "{\"configs\":{\"keyboardStyle\":3,\"#appliedThemes\":\"9;\"},\"wallpaper\":\"#ff0000\"}", "p", 7);
        assertEquals(3, ic.getKeyboardStyle());
        // The text size set to 20 is gone and the default 10 comes back, so the configs replace
        // the look rather than merge into it.
        assertEquals(10f, ic.getTextSize(10), 0f);
        assertEquals("7;", ic.getAppliedThemesIds());
        assertEquals("#ff0000", bPref.getWallpaper(app.getPackageName()));
        // The truncated JSON changes no setting and is not recorded as applied either.
        ApplyThemeHelper.applyTheme(app, "{\"configs\":{\"keyboardStyle\":2", "p", 8);
        assertEquals(3, ic.getKeyboardStyle());
        assertEquals("7;", ic.getAppliedThemesIds());
        // A theme with no wallpaper key still resets the wallpaper.
        ApplyThemeHelper.applyTheme(app, "{\"configs\":{}}", "p", 0);
        assertFalse("#ff0000".equals(bPref.getWallpaper(app.getPackageName())));
    }

    /** a theme needing a newer version (this is 6.6.2: 662) is refused with an update dialog; one for this version applies */
    @Test
    public void themeForANewerVersionAsksToUpdate() {
        Home home = Jobs.home();
        Theme2 t = new Theme2("", "com.ss.aris");
        t.setMinVersion(662);
        // A minimum equal to this version (662) is allowed; only a higher one is refused.
        assertTrue(ApplyDefaultThemeHelper.INSTANCE.available(home, t));
        t.setMinVersion(663);
        assertFalse(ApplyDefaultThemeHelper.INSTANCE.available(home, t));
        assertTrue(HomeStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Update needed"));
    }

    /** the server failing the upload leaves the upload screen open and says so */
    @Test
    public void failedUploadStaysOnTheUploadScreen() {
        Activity up = Robolectric.buildActivity(UploadThemeActivity.class, new Intent().putExtra("isTestServer", false)).setup().visible().get();
        // Stopping the server before the upload makes the request fail.
        server.stop();
        new ThemeUploadHelper(up, false, 0).upload("{}", "file://shot.jpg", "file://shot.jpg");
        idle(2);
        assertFalse(up.isFinishing());
        assertTrue(ShadowToast.showedToast(ShadowToast.getTextOfLatestToast()));
        // Some toast must have shown, and it must not be the success text.
        assertFalse(app.getString(com.ss.berries.R.string.theme_uploaded).equals(ShadowToast.getTextOfLatestToast()));
    }
}
