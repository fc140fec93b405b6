/*
 * Checks PipeManager rules against the real ArisPipesLoader on a bare Activity: search ranking,
 * the start folder, disabling, scripts and displays, ShareIntent strings, plain app icons, chains
 * into filters and a WebView long press. load builds a manager whose Console stub records printed
 * lines, and tests call it again to get a fresh manager that only sees persisted state. setUp
 * clears the disabled list and the folder, which live in the database, then reloads so each test
 * starts from the three installed apps.
 */
package indi.shinado.piping.pipes.core;

import static com.ss.berris.home.HomeStart.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.arison.ArisPipesLoader;
import indi.shinado.piping.pipes.DisabledPipe;
import indi.shinado.piping.pipes.impl.action.text.ArisWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The pipe rules jobs 2-4 rest on: ranking, the folder, disabling, scripts and displays, intents as strings, app icons, chains without output. */
@RunWith(RobolectricTestRunner.class)
public class PipeRulesTest {

    private final List<String> printed = new ArrayList<>();
    private Activity activity;
    private PipeManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed out of ranking order, so the ranking test cannot pass on install order alone.
        install(activity, "com.example.anotes", "Anotes");
        install(activity, "com.example.notesplus", "Notesplus");
        install(activity, "com.example.notes", "Notes");
        manager = load();
        for (DisabledPipe d : manager.getDisabled()) d.delete(); // the database outlives a test
        for (Pipe p : manager.getStartItems()) manager.removeFromFolder(p);
        // Reloaded after clearing, so the manager starts from the cleared state.
        manager = load();
    }

    private PipeManager load() {
        // A one-element array lets the anonymous Console refer to the manager it is passed to,
        // because a local variable could not be read before it is assigned.
        PipeManager[] m = new PipeManager[1];
        m[0] = new PipeManager(activity, new Console() {
            public IPipeManager getPipeManager() { return m[0]; }
            public void input(String text) { printed.add(text); }
            public void waitForSingleLineInput(SingleLineInputCallback callback, boolean once) { }
            public void requestPermission(String[] permissions, PermissionCallback callback) { }
            public void requestResult(Intent intent, ResultCallback callback) { }
            public void waitUntilReady(Runnable runnable) { m[0].waitUntilReady(runnable); }
        }, null);
        m[0].load(new ArisPipesLoader(), null);
        // Loading finishes on the main looper before the manager is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return m[0];
    }

    /** the executables of the items found */
    private List<String> found(String input) {
        // Executables in result order; the list is empty if search has not called back by the time
        // it returns.
        List<String> out = new ArrayList<>();
        manager.search(input, (results, instruction) -> { for (Pipe p : results) out.add(p.getExecutable()); });
        return out;
    }

    private Pipe first(String input) {
        Pipe[] top = new Pipe[1];
        manager.search(input, (results, instruction) -> top[0] = results.isEmpty() ? null : results.first());
        return top[0];
    }

    @Test
    public void exactNameFirstThenStartingSoThenContaining() {
        List<String> found = found("notes");
        // The exact name Notes comes first, and notesplus, which starts with notes, comes before
        // anotes, which only contains it.
        assertEquals(found.toString(), 0, found.indexOf("com.example.notes"));
        assertTrue(found.toString(), found.indexOf("com.example.notesplus") < found.indexOf("com.example.anotes"));
    }

    @Test
    public void folderAddsAndRemovesAnItem() {
        Pipe notes = first("notes");
        manager.addAlias(notes);
        assertEquals("Notes", manager.getStartItems().get(0).getDisplayName());
        // A freshly loaded manager still has one start item, so the folder persists.
        assertEquals(1, load().getStartItems().size()); // kept
        manager.removeFromFolder(manager.getStartItems().get(0));
        assertTrue(manager.getStartItems().isEmpty());
    }

    @Test
    public void disabledItemIsHiddenEvenAfterRestartUntilReenabled() {
        Pipe notes = first("notes");
        manager.disable(notes);
        assertFalse(found("notes").contains("com.example.notes"));
        // A reload still hides it: disabling persists.
        manager = load();
        assertFalse(found("notes").contains("com.example.notes"));
        manager.reenable(notes);
        assertTrue(found("notes").contains("com.example.notes"));
    }

    @Test
    public void scriptRunsItsItemAndABadScriptRunsNothing() {
        Pipe notes = first("notes");
        // The script round-trips: resolving it gives back the same item, and executing it outputs
        // the item's executable.
        String script = ScriptConvertor.getScript(notes);
        assertEquals("Notes", manager.getPipeByScript(script).getDisplayName());
        List<String> out = new ArrayList<>();
        assertTrue(ScriptExecutor.executeScript(manager, script, out::add));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.example.notes]", out.toString());
        // A single slash after pipe: is not a legal script, and an unknown id runs nothing and
        // returns false.
        assertFalse(ScriptExecutor.isScriptLegal("pipe:/id=x"));
        assertFalse(ScriptExecutor.executeScript(manager, "pipe://id=99999/exe=none", o -> { }));
    }

    @Test
    public void filterAfterAnItemWithoutArrayOutputSaysSo() {
        // Turns developer mode on by executing the code's first result, so startsWith is available
        // to the chain below.
        manager.search("dddddvlp", (results, instruction) -> manager.execute(results.first()));
        shadowOf(Looper.getMainLooper()).idle();
        printed.clear();
        // notes outputs no array, so the filter prints a line saying so.
        manager.execute(first("notes->startsWith x"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PRINTED " + printed);
        assertTrue(printed.toString(), printed.get(printed.size() - 1).contains("is not an array"));
    }

    @Test
    public void displayShowsAPipesOutputAsItIs() {
        List<String> apps = new ArrayList<>(), out = new ArrayList<>();
        // The output of apps run directly, compared with the same pipe reached through ${apps} in
        // a display.
        manager.getPipeByName("apps").startExecution(apps::add);
        ScriptExecutor.executeDisplay(manager, "${apps}", out::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(apps, out);
    }

    @Test
    public void intentAsStringKeepsEachUriExtra() {
        // EXTRA_STREAM and a custom output extra, both Uris, survive toString followed by from.
        ShareIntent share = new ShareIntent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
        share.putExtra("output", Uri.parse("content://media/2"));
        Intent back = ShareIntent.from(share.toString()).toIntent();
        assertEquals(Uri.parse("content://media/1"), back.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.parse("content://media/2"), back.getParcelableExtra("output"));
    }

    @Test
    public void intentFromStringKeepsItsDataAndType() {
        // An intent URI string with data, action and type; the data and type come back.
        Intent back = ShareIntent.from("https://example.com/a.png#Intent;action=android.intent.action.VIEW;type=image/png;end").toIntent();
        assertEquals("https://example.com/a.png", String.valueOf(back.getData()));
        assertEquals("image/png", back.getType());
    }

    @Test
    public void intentAsStringKeepsAUriExtraWithAQuery() {
        ShareIntent share = new ShareIntent(Intent.ACTION_SEND);
        // A Uri whose query holds ?, & and = comes back equal.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("https://example.com/find?q=aris&page=2"));
        assertEquals(Uri.parse("https://example.com/find?q=aris&page=2"),
                ShareIntent.from(share.toString()).toIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appWithAPlainColourIconIsListed() {
        install(activity, "com.example.paint", "Paint");
        // A ColorDrawable icon in place of a bitmap; the manager is reloaded so it sees the new
        // app.
        shadowOf(activity.getPackageManager()).setApplicationIcon("com.example.paint", new ColorDrawable(Color.RED));
        manager = load();
        assertTrue(found("paint").toString(), found("paint").contains("com.example.paint"));
    }

    @Test
    public void longPressOnAPlainTextDataImageOpensTheMenu() {
        ArisWebView web = new ArisWebView(activity, Robolectric.buildAttributeSet().build());
        // An image hit whose URL is a plain-text SVG data URI.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/svg+xml,<svg xmlns='http://www.w3.org/2000/svg'/>"));
        // With no assertion, the test passes as long as building the context menu throws nothing.
        web.createContextMenu(new ContextMenuBuilder(activity));
    }
}
