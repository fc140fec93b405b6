/*
 * Builds a real PipeManager with the launcher's ArisPipesLoader on a bare Activity, with two fake
 * apps installed and a Console stub that records each input call in printed. run searches,
 * executes the top result and idles the main looper, so tests can check both which pipe was chosen
 * and what it printed. The tests show that the developer code unlocks the startsWith filter for
 * chains and that the filter stays hidden without it.
 */
package indi.shinado.piping.pipes.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.ArisPipesLoader;
import com.ss.berris.home.HomeStart;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: developer mode and chains, on the launcher's own loader and pipes. */
@RunWith(RobolectricTestRunner.class)
public class PipeChainTest {

    private final List<String> printed = new ArrayList<>();
    private PipeManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeStart.install(activity, "com.android.notes", "Notes");
        HomeStart.install(activity, "com.example.cam", "Cam");
        // The stub reads the manager field only when it is called, after the constructor has
        // assigned it; only input records anything.
        manager = new PipeManager(activity, new Console() {
            public IPipeManager getPipeManager() { return manager; }
            public void input(String text) { printed.add(text); }
            public void waitForSingleLineInput(SingleLineInputCallback callback, boolean once) { }
            public void requestPermission(String[] permissions, PermissionCallback callback) { }
            public void requestResult(Intent intent, ResultCallback callback) { }
            public void waitUntilReady(Runnable runnable) { manager.waitUntilReady(runnable); }
        }, null);
        // Idling the main looper lets loading finish before any test searches.
        manager.load(new ArisPipesLoader(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on search calling back before it returns; if it has not, top stays null and nothing
     * is executed.
     */
    private Pipe run(String input) {
        final Pipe[] top = new Pipe[1];
        manager.search(input, (results, instruction) -> top[0] = results.isEmpty() ? null : results.first());
        if (top[0] != null) manager.execute(top[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return top[0];
    }

    @Test
    public void developerCodeOpensTheDeveloperPlugins() {
        assertEquals("DEVELOPER", run("dddddvlp").getDisplayName().toUpperCase());
        assertTrue(String.join("\n", printed).contains("startsWith"));
    }

    @Test
    public void startsWithKeepsTheAppsThatStartSo() {
        run("dddddvlp");
        printed.clear();
        // With developer mode on, the chain's top result is the startsWith filter, and its last
        // printed line is the filtered app list.
        Pipe filter = run("apps->startsWith com.android");
        assertEquals("startsWith", filter.getDisplayName());
        String out = printed.get(printed.size() - 1);
        assertTrue(out, out.contains("com.android.notes"));
        assertFalse(out, out.contains("com.example.cam"));
    }

    @Test
    public void developerPluginsStayHiddenOutsideDeveloperMode() {
        // Without running the developer code first, no result for the same chain is named
        // startsWith.
        final TreeSet<Pipe>[] found = new TreeSet[1];
        manager.search("apps->startsWith com.android", (results, instruction) -> found[0] = results);
        for (Pipe p : found[0]) assertNotEquals("startsWith", p.getDisplayName());
    }
}
