/*
 * A Robolectric test of Home's first start with a local LeanCloudServer around it. It installs a
 * Notes app, starts Home, and checks that Home hosts a TerminalLauncher whose console shows text.
 * Typing notes must list the app by its label among the results, and Enter must start an activity
 * of that package. It relies on HomeStart's install, type, key, idle and texts helpers, so the
 * timing it waits for comes from idle.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.HomeStart.install;
import static com.ss.berris.home.HomeStart.key;
import static com.ss.berris.home.HomeStart.texts;
import static com.ss.berris.home.HomeStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import cn.leancloud.local.LeanCloudServer;
import com.ss.arison.R;
import com.ss.arison.a5is.TerminalLauncher;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1 (start): Home hosts the manifest's launcher, whose console shows its init text and runs a typed app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class HomeStartTest {
    private LeanCloudServer server;

    @Before
    public void setUp() throws Exception {
        // The URL is read from the app's own string, so the server listens where the app calls.
        server = LeanCloudServer.start(RuntimeEnvironment.getApplication().getString(com.ss.berries.R.string.leancloud_server_url));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeHostsTheTerminalWhichRunsATypedApp() {
        // Installed before Home is built, so the app list Home loads at start includes Notes.
        install(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        // Three seconds for Home to load its launcher and print the console's first text before
        // anything is checked.
        idle(3);
        assertTrue(home.getMRemoteActivity() instanceof TerminalLauncher);
        assertFalse(texts(home.findViewById(R.id.console_display), new ArrayList<>()).isEmpty());

        type(home, "notes");
        // The lower-case typed text matches the label Notes; type has already idled a second, so
        // the results are filled before this check.
        assertTrue(texts(home.findViewById(R.id.selections), new ArrayList<>()).contains("Notes"));
        key(home, KeyEvent.KEYCODE_ENTER);
        idle(1);
        // Enter runs the matching result, which starts the installed app's activity; only its
        // package is compared.
        assertEquals("com.example.notes", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }
}
