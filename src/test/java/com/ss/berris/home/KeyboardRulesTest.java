/*
 * Runs Home under Robolectric on a device with no hardware keys and checks the in-app keyboard
 * through it. Each test starts a local server at the app's configured URL, installs one app and
 * builds a visible Home, then stops the server afterwards. Keys are pressed by sending touch
 * events to the centre of the labelled key on whichever keyboard view is showing. Results are read
 * from the text in the input display area and from private fields reached by reflection.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.HomeStart.install;
import static com.ss.berris.home.HomeStart.key;
import static com.ss.berris.home.HomeStart.texts;
import static com.ss.berris.home.HomeStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.leancloud.local.LeanCloudServer;
import com.ss.arison.R;
import com.ss.berris.configs.keyboard.KeyboardButtonColorSetEvent;
import com.ss.berris.configs.keyboard.KeyboardHeightSetEvent;
import com.ss.berris.configs.keyboard.KeyboardSoundEffectEnableEvent;
import com.ss.berris.configs.keyboard.KeyboardStyleSetEvent;
import com.ss.berris.configs.keyboard.KeyboardTextColorSetEvent;
import com.ss.berris.configs.keyboard.KeyboardVibrationSetEvent;
import com.ss.arison.configs.InputmethodChangeEvent;
import com.talsavia.piping.keyboard.ArisKeyBoardView;
import com.talsavia.piping.keyboard.KeyboardManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The in-app keyboard's rules, from Home without a hardware keyboard: shift, layouts, delete, settings, input method. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nokeys-nonav")
public class KeyboardRulesTest {
    private LeanCloudServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        // The loop keeps trying until a server starts. A BindException means the port is still
        // taken, so it waits one second and tries again. The exception is rethrown once i passes
        // 120, which allows about two minutes of retries.
        for (int i = 0; server == null; i++) {
            try {
                server = LeanCloudServer.start(RuntimeEnvironment.getApplication().getString(com.ss.berries.R.string.leancloud_server_url));
            } catch (java.net.BindException e) {
                if (i > 120) throw e;
                Thread.sleep(1000);
            }
        }
        // The app is installed before Home is built, so it is present when Home starts.
        install(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        idle(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * All text views under the display area are joined, and every underscore is removed, so a
     * typed underscore would vanish along with the cursor.
     */
    private String input() {
        return String.join("", texts(home.findViewById(R.id.inputDisplayArea), new ArrayList<>())).replace("_", ""); // less the cursor
    }

    /** the keyboard view now shown ("abc" letters and symbols, "123" numbers), or null */
    private ArisKeyBoardView shown() {
        // The "abc" view is checked before "123". A view that exists but is not shown is skipped,
        // so null means neither keyboard is visible.
        for (String tag : new String[]{"abc", "123"}) {
            View v = home.getWindow().getDecorView().findViewWithTag(tag);
            if (v != null && v.isShown()) return (ArisKeyBoardView) v;
        }
        return null;
    }

    /**
     * A keyboard must be showing for each press. Otherwise v is null and the key lookup cannot
     * run.
     */
    private void press(String... labels) {
        for (String label : labels) {
            ArisKeyBoardView v = shown();
            Keyboard.Key key = null;
            // If two keys share a label, the last one in the list is used.
            for (Keyboard.Key k : v.getKeyboard().getKeys()) if (k.label != null && k.label.toString().equals(label)) key = k;
            if (key == null) throw new AssertionError("no key " + label);
            long t = SystemClock.uptimeMillis();
            // The touch lands at the key's centre. For example, a key at x=10 with width 100 is
            // hit at x=60.
            float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up event comes 50 ms after the down event at the same point, and idle(1) then
            // runs the work the press posted.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle(1);
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // The search walks up the class chain. It ends either by returning the field or by
        // rethrowing once a class with no superclass is reached.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private Object manager() throws Exception {
        return field(field(home.getMRemoteActivity(), "mIOHelper"), "manager");
    }

    @Test
    public void shiftNumbersAndSymbolsTypeIntoTheInput() {
        // "No1@" is expected, so the second ⇧ leaves "o" lowercase. "?123" switches to numbers,
        // "ABC" returns to letters, and "#+=" opens the symbols with "@".
        press("⇧", "N", "⇧", "o", "?123", "1", "ABC", "#+=", "@");
        System.out.println("INPUT: " + input());
        assertEquals("No1@", input());
    }

    @Test
    public void deleteOnAnEmptyInputKeepsItEmptyAndDoneOnNumbersHidesTheKeyboard() {
        press("⌫");
        assertEquals("", input());
        // Enter pressed on the numbers layout must leave no keyboard shown.
        press("?123", "7", "⏎");
        System.out.println("INPUT: " + input() + " shown: " + shown());
        assertNull(shown());
    }

    @Test
    public void doneOnNumbersGivesTheListenerTheBoundLine() throws Exception {
        // A one-element array lets the lambda store the value it receives.
        Object[] bound = {null};
        ((KeyboardManager) manager()).setInputOverListener((code, et) -> bound[0] = et);
        press("?123", "⏎");
        // The listener must receive the same value that mIOHelper holds in its line field.
        assertEquals(field(field(home.getMRemoteActivity(), "mIOHelper"), "line"), bound[0]);
    }

    @Test
    public void shiftAfterTheKeyboardWasHiddenInUpperCaseTypesUpperCase() {
        // Shift is left on while the keyboard is hidden with Back and reopened with the keyboard
        // button. Pressing shift again afterwards must still produce an uppercase "N".
        press("⇧");
        key(home, KeyEvent.KEYCODE_BACK);
        idle(1);
        home.findViewById(R.id.btn_keyboard).performClick();
        idle(1);
        press("⇧", "N");
        assertEquals("N", input());
    }

    @Test
    public void settingsReachTheKeyboard() throws Exception {
        // The first key's height is recorded before the height setting is posted, so it can be
        // compared later.
        int before = shown().getKeyboard().getKeys().get(0).height;
        EventBus bus = EventBus.getDefault();
        bus.post(new KeyboardTextColorSetEvent(0xFF00FF00));
        bus.post(new KeyboardButtonColorSetEvent(0xFF0000FF));
        bus.post(new KeyboardStyleSetEvent(1));
        bus.post(new KeyboardHeightSetEvent(2));
        bus.post(new KeyboardVibrationSetEvent(2));
        bus.post(new KeyboardSoundEffectEnableEvent(true));
        idle(1);
        // The colour and style fields are read from the numbers view after switching to it.
        press("?123");
        ArisKeyBoardView v = shown();
        System.out.println("text " + Integer.toHexString((int) field(v, "themeColor")) + " button " + Integer.toHexString((int) field(v, "buttonColor")) + " style " + field(v, "style"));
        assertEquals(0xFF00FF00, (int) field(v, "themeColor"));
        assertEquals(0xFF0000FF, (int) field(v, "buttonColor"));
        assertEquals(1, (int) field(v, "style"));
        press("ABC");
        System.out.println("key height " + before + " -> " + shown().getKeyboard().getKeys().get(0).height);
        // Height setting 2 must make the keys shorter than before.
        assertTrue(shown().getKeyboard().getKeys().get(0).height < before);
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        SoundPool pool = (SoundPool) field(manager(), "soundPool");
        // The sound is marked as loaded so the shadow pool can record that it was played.
        shadowOf(pool).notifyResourceLoaded(com.talsavia.keyboard.R.raw.stdout, true);
        press("n");
        System.out.println("vibrated " + shadowOf(vibrator).getMilliseconds());
        // Vibration level 2 is expected to give a 60 ms vibration on a key press.
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(pool).wasResourcePlayed(com.talsavia.keyboard.R.raw.stdout));
    }

    @Test
    public void systemInputMethodReplacesTheKeyboardAndBack() {
        // Value 1 switches to the system input method, so no in-app keyboard is shown and typing
        // goes through HomeStart.type. Value 0 brings the in-app keyboard back.
        EventBus.getDefault().post(new InputmethodChangeEvent(1));
        idle(1);
        assertNull(shown());
        type(home, "notes");
        System.out.println("system IME INPUT: " + input());
        assertEquals("notes", input());
        EventBus.getDefault().post(new InputmethodChangeEvent(0));
        idle(1);
        press("x");
        assertEquals("x", input());
    }
}
