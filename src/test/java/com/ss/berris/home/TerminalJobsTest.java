/*
 * Drives a Home activity through Robolectric while a local LeanCloudServer runs, with two fake
 * apps installed before Home is built. Helpers type into Home, press keys, read the result list
 * and the console as strings, and tap results by their exact text. Each test then asserts on what
 * Home started, what it shows, or what the chat server received. The console fills on its own
 * thread, so some tests poll with repeated idle calls before asserting. setUp starts a fresh
 * server for each test and tearDown stops it.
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

import android.content.pm.ActivityInfo;
import android.inputmethodservice.Keyboard;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.local.LeanCloudServer;
import com.ss.aris.open.im.server.ChatServer;
import com.ss.arison.R;
import com.talsavia.piping.keyboard.ArisKeyBoardView;
import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 2-6 from Home: typed commands, chains, built-in pipes, chat, the in-app keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class TerminalJobsTest {
    private LeanCloudServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        // Each failed bind sleeps one second; the attempt at i = 121 throws, so start is tried 122
        // times over about two minutes before the test fails.
        for (int i = 0; server == null; i++) { // the port may be held a while by another run on this machine
            try {
                server = LeanCloudServer.start(RuntimeEnvironment.getApplication().getString(com.ss.berries.R.string.leancloud_server_url));
            } catch (java.net.BindException e) {
                if (i > 120) throw e;
                Thread.sleep(1000);
            }
        }
        // Installed before Home is built, so the searches below for Notes run against these
        // packages.
        install(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        install(RuntimeEnvironment.getApplication(), "com.example.camera", "Camera");
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        idle(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The strings texts collects from the selections list, in the order it returns them; the tests
     * treat these as the search results.
     */
    private List<String> results() {
        return texts(home.findViewById(R.id.selections), new ArrayList<>());
    }

    /**
     * All console strings joined with newlines, so a single contains check can match anywhere in
     * the console.
     */
    private String console() {
        return String.join("\n", texts(home.findViewById(R.id.console_display), new ArrayList<>()));
    }

    /**
     * Types the line, sends ENTER, then calls idle(2) before the caller asserts.
     */
    private void enter(String line) {
        type(home, line);
        key(home, KeyEvent.KEYCODE_ENTER);
        idle(2);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null;
     * for a view that is not a ViewGroup the loop stops at once.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** taps the result showing the text */
    private void tap(String text) {
        // find returns null for a missing text, so performClick then throws NullPointerException
        // and the test fails.
        find(home.findViewById(R.id.selections), text).performClick();
        idle(2);
    }

    /**
     * The next intent Home started, as a string, so tests can look for a package or class name
     * with contains; String.valueOf gives "null" when nothing was started.
     */
    private String started() {
        return String.valueOf(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void job2_typedAppRunsAndAnUnknownChainFindsNothing() {
        type(home, "notes");
        tap("Notes");
        assertTrue(started().contains("com.example.notes"));
        // Polls at most five times and then falls through to the assertion, which prints the
        // console on failure.
        for (int i = 0; i < 5 && !console().contains("Notes"); i++) idle(1); // the console types on its own thread
        assertTrue(console(), console().contains("Notes"));
        // The part after "->" matches nothing, so the whole chain yields an empty result list.
        type(home, "notes->qqzz");
        assertTrue(results().isEmpty());
    }

    @Test
    public void job2_theExecutingStringFillsEachOfItsPlaceholders() {
        // The assertion below expects $n to become the name Notes and $c the package
        // com.example.notes.
        new indi.shinado.piping.config.InternalConfigs(home).set("executingString", "$n ($c)");
        home = Robolectric.buildActivity(Home.class).setup().visible().get(); // the setting is read as Home opens
        idle(3);
        type(home, "notes");
        tap("Notes");
        for (int i = 0; i < 10 && !console().contains("(com.example.notes)"); i++) idle(1); // typed on its own thread
        // Non-breaking spaces in the console text are turned into plain spaces so the expected
        // string can match.
        assertTrue(console(), console().replace('\u00a0', ' ').contains("Notes (com.example.notes)"));
    }

    @Test
    public void job2_aResultDraggedToTheFrontRunsItselfWhenTapped() {
        androidx.recyclerview.widget.RecyclerView rv = home.findViewById(R.id.selections);
        HomeStart.layOut(home);
        // The dragged item is the row view that holds the "car mode" text, not the TextView
        // itself.
        View car = rv.findContainingItemView(find(rv, "car mode"));
        // The drag starts at the item's centre; to is the left edge of the first child, the front
        // of the list.
        float x = car.getLeft() + car.getWidth() / 2f, y = car.getTop() + car.getHeight() / 2f, to = rv.getChildAt(0).getLeft();
        HomeSurfacesTest.touch(rv, MotionEvent.ACTION_DOWN, x, y);
        idle(1); // a long press picks it up
        // Moves left in 8-pixel steps and lays out between moves; with x = 300 and to = 0 there
        // are 38 moves, the last at 4, and the UP then lands exactly on to.
        for (float dx = 0; x - dx > to; dx += 8) {
            HomeStart.layOut(home);
            HomeSurfacesTest.touch(rv, MotionEvent.ACTION_MOVE, x - dx, y);
        }
        HomeSurfacesTest.touch(rv, MotionEvent.ACTION_UP, to, y);
        idle(1);
        // The drop reorders the list, so car mode is now the first result.
        assertEquals("car mode", results().get(0));
        // Tapping the moved item still runs it: car mode requests landscape orientation.
        rv.findContainingItemView(find(rv, "car mode")).performClick();
        idle(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
    }

    @Test
    public void job3_developerModeThenStartsWithFiltersTheApps() {
        enter("dddddvlp");
        assertTrue(console().contains("startsWith"));
        enter("apps->startsWith com.example.n");
        // Only the text after the last startsWith is checked, so the help that developer mode
        // printed earlier does not count.
        String last = console().substring(console().lastIndexOf("startsWith"));
        assertTrue(last, last.contains("com.example.notes") && !last.contains("com.example.camera"));
    }

    @Test
    public void job4_carModeTurnsLandscapeAndSdcardListsItsFolder() {
        enter("car mode");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        // An empty Music folder on external storage is enough for sdcard to list it with a
        // trailing slash.
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        enter("sdcard");
        assertTrue(results().toString(), results().contains("Music/"));
    }

    @Test
    public void job5_chatAsksLoginInvitesAnUnknownNumberAndTalksToAFriend() {
        // While logged out, tapping the chat result for bob starts LoginActivity instead of a
        // chat.
        type(home, "bob");
        tap("Agent@bob");
        assertTrue(started().contains("LoginActivity"));
        UserInfo me = new UserInfo();
        me.nickName = "me";
        // After this login the account nickname is me, the prefix the server later shows on sent
        // messages.
        new UserManager(home).login(me, 2);
        idle(1);
        // A number not registered on ChatServer leads to an intent naming com.whatsapp.
        type(home, "12345");
        tap("Agent@12345");
        assertTrue(started().contains("com.whatsapp"));
        // alice is registered, so her result opens the in-app chat, which shows the "[ X ]" close
        // control in the console.
        ChatServer.get().register("alice", null);
        type(home, "alice");
        tap("Agent@alice");
        assertTrue(console().contains("[ X ]"));
        // A line entered while chatting lands in alice's inbox as "nickname: text".
        enter("hi");
        assertTrue(ChatServer.get().find("alice", null).inbox.contains("me: hi"));
    }

    @Test
    public void job5_chatWithoutAConnectionOpensWithoutCrashing() {
        new UserManager(home).login(new UserInfo(), 2); // an account without a name: the chat server refuses it
        idle(1);
        ChatServer.get().register("carol", null);
        type(home, "carol");
        tap("Agent@carol");
        assertTrue(console().contains("[ X ]"));
    }

    @Test
    public void job5_closingTheChatGivesTheTerminalBack() {
        UserInfo me = new UserInfo();
        me.nickName = "me";
        new UserManager(home).login(me, 2);
        idle(1);
        ChatServer.get().register("alice", null);
        type(home, "alice");
        tap("Agent@alice");
        // "[ X ]" closes the chat; after that, typed text searches again instead of being sent.
        find(home.findViewById(R.id.console_display), "[ X ]").performClick();
        idle(2);
        type(home, "notes");
        assertTrue(results().toString(), results().contains("Notes"));
    }

    private ArisKeyBoardView keyboard() {
        // The in-app keyboard is found by its tag anywhere in the window, not under a Home view
        // id.
        return (ArisKeyBoardView) home.getWindow().getDecorView().findViewWithTag("abc");
    }

    /**
     * Presses the first key whose label equals label by sending DOWN and UP, 50 ms apart, at the
     * key's centre; throws AssertionError when no key has that label.
     */
    private void press(String label) {
        ArisKeyBoardView v = keyboard();
        for (Keyboard.Key k : v.getKeyboard().getKeys()) {
            if (k.label == null || !k.label.toString().equals(label)) continue;
            long t = SystemClock.uptimeMillis();
            float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle(1);
            return;
        }
        throw new AssertionError("no key " + label);
    }

    /**
     * The method-level qualifiers replace the class's qwerty-dpad ones, so this test runs with no
     * hardware keys.
     */
    @Test
    @Config(qualifiers = "nokeys-nonav")
    public void job6_inAppKeyboardTypesDeletesAndRuns() {
        // ⌫ removes the x, so the typed text ends up as notes.
        for (String k : new String[]{"n", "o", "x", "⌫", "t", "e", "s"}) press(k);
        assertTrue(results().toString(), results().contains("Notes"));
        // ⏎ runs the top result, which starts the Notes app.
        press("⏎");
        idle(1);
        assertTrue(started().contains("com.example.notes"));
    }
}
