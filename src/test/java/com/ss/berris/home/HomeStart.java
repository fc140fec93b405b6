/*
 * Runs Home once on demand under Robolectric with native graphics, printing what it shows, and
 * also holds the static helpers the other tests import. start reads the system properties apps,
 * storage, input and shot: it installs fake apps, copies a folder into external storage, types
 * each input line with Enter, prints the console, input, banners and results after every step, and
 * saves a PNG. The helpers install a launchable package, send key events, advance time, collect
 * visible texts depth first, and lay the window out at W x H. Anything they show depends on the
 * time given by idle, so callers idle after each action before reading the screen.
 */
package com.ss.berris.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.local.LeanCloudServer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a *Test: run on demand, see README): the host's part only. It starts the LeanCloud
 * replacement server, installs the apps of -Dapps (package:Label,...), opens Home on a device with a
 * hardware keyboard (its external storage holding a copy of the folder -Dstorage, if given, with the storage
 * permission granted), types each line of -Dinput (lines split by |) as key events followed by Enter,
 * prints what the console and the results show, and writes the screenshot -Dshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Started before Home so its first calls find a server; the finally block stops it even
        // when a step throws, freeing the port for the next run.
        LeanCloudServer server = LeanCloudServer.start(app.getString(com.ss.berries.R.string.leancloud_server_url));
        try {
            for (String a : System.getProperty("apps", "com.example.notes:Notes,com.example.camera:Camera").split(",")) {
                // Each entry must be package:Label; an entry with no colon throws, and only the
                // text between the first and second colon is used as the label.
                install(app, a.split(":")[0], a.split(":")[1]);
            }
            String storage = System.getProperty("storage", "");
            if (!storage.isEmpty()) { // the device's files, the storage permission granted before
                Path from = Paths.get(storage), to = Environment.getExternalStorageDirectory().toPath();
                // Files.walk lists a folder before its contents, and Files.copy of a folder makes
                // an empty one, so parents exist before their files are copied; the root maps to
                // the storage directory itself, which exists and is skipped.
                try (Stream<Path> files = Files.walk(from)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        Path t = to.resolve(from.relativize(f).toString());
                        // Existing folders are skipped, but a file already present at the target
                        // makes Files.copy throw, since no replace option is given.
                        if (!Files.isDirectory(t)) Files.copy(f, t);
                    }
                }
                // Granted after the copy and before Home is built, so Home starts with the
                // permission already held.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup().visible();
            Home home = controller.get();
            // Three seconds of idle let Home's start work and the console's first output finish
            // before the first print.
            idle(3);
            print("START", home);
            String input = System.getProperty("input", "");
            // The pipe is escaped because split takes a regex, where a bare | would split between
            // every character; an empty property gives no lines rather than one empty line.
            for (String line : input.isEmpty() ? new String[0] : input.split("\\|")) {
                type(home, line);
                print("TYPED " + line, home);
                key(home, KeyEvent.KEYCODE_ENTER);
                idle(3);
                // Only the first started activity is printed; getNextStartedActivity consumes it,
                // so the next line's check sees only newer starts.
                Intent started = shadowOf(home).getNextStartedActivity();
                if (started != null) System.out.println("STARTED: " + started);
                print("ENTER", home);
            }
            shot(home);
        } finally {
            server.stop();
        }
    }

    /**
     * Registers a package with a label and an activity pkg.Main that answers MAIN with category
     * LAUNCHER, which is what makes it appear as a launchable app; for example install(ctx,
     * "com.example.notes", "Notes") adds com.example.notes.Main labelled Notes.
     */
    public static void install(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** the key events a hardware keyboard sends for the text, to the focused window */
    static void type(Activity activity, String text) {
        // The virtual keyboard map turns each character into its key down and up events, adding
        // shift events where needed; getEvents returns null for text it cannot map, so the text
        // must use characters that map has.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(e);
        }
        // One second of idle lets the console handle the typed keys before the caller reads
        // results.
        idle(1);
    }

    static void key(Activity activity, int code) {
        // A down followed by an up with the same code makes a full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** lets the main looper and the console's typing thread run for the seconds */
    static void idle(int seconds) {
        // Each of the seconds times ten steps sleeps 100 ms of real time for the typing thread and
        // then advances the main looper 100 ms; for example idle(3) runs 30 steps, about three
        // seconds of both.
        for (int i = 0; i < seconds * 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** the texts shown under a view, in order */
    static List<String> texts(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with all its children, so only text
        // a user could see is collected.
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static void print(String step, Activity home) {
        System.out.println("== " + step);
        // The console lines are joined with a newline and nine spaces, the width of "CONSOLE: ",
        // so each line lines up under the first.
        System.out.println("CONSOLE: " + String.join("\n         ", texts(home.findViewById(com.ss.arison.R.id.console_display), new ArrayList<>())));
        System.out.println("INPUT:   " + String.join(" ", texts(home.findViewById(com.ss.arison.R.id.inputDisplayArea), new ArrayList<>())));
        System.out.println("BANNERS: " + String.join(" | ", texts(home.findViewById(com.ss.arison.R.id.banner_widgets), new ArrayList<>())));
        System.out.println("RESULTS: " + String.join(" | ", texts(home.findViewById(com.ss.arison.R.id.selections), new ArrayList<>())));
    }

    /**
     * The screen size every layout and screenshot uses, in pixels.
     */
    static final int W = 480, H = 800;

    /** the activity laid out on the W x H screen */
    static View layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Both sides EXACTLY, so the window fills exactly 480 by 800 whatever its content asks
        // for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, W, H);
        return decor;
    }

    static void shot(Activity activity) throws Exception {
        View decor = layOut(activity);
        // Drawing needs the layout above first; ARGB_8888 keeps full colour and alpha, and the
        // quality 100 is ignored for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String out = System.getProperty("shot", "shot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("SHOT: " + out + " " + W + "x" + H);
    }
}
