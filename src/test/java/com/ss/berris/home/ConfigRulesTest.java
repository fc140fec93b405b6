/*
 * Robolectric tests of the rules the configuration screens keep, with a local LeanCloudServer per
 * test and test purchases cleared afterwards. A premium user opens the settings from Home's
 * long-press menu and types values: an invalid colour and an empty size are refused with nothing
 * stored, while a valid colour and size are stored and survive a new Home. A removed menu entry's
 * animation must return its view to full alpha and no offset. Choosing a colour template stores
 * its text colours, with the keyboard text forced to white on keyboard style 3.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.local.LeanCloudServer;
import com.android.billingclient.api.BillingClient;
import com.ss.aris.open.console.functionality.ITextureAris.ColorType;
import com.ss.berries.R;
import com.ss.berris.configs.ColorTemplateFactory;
import com.ss.berris.configs.ConfigAnimator;
import com.ss.berris.configs.ConfigTemplate;
import com.ss.berris.terminal.TerminalActivity;
import indi.shinado.piping.config.InternalConfigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the configuration jobs (15-20) rest on: typed values of an unlocked settings item, colour templates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class ConfigRulesTest {
    private LeanCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = LeanCloudServer.start(Jobs.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Test purchases are static, so without this the premium purchase of one test would make
        // the next test's user premium too.
        BillingClient.clearTestPurchases();
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // A RecyclerView only binds rows that fit its laid-out height; 480 px wide and up to 3000
        // px high gives every row of these short lists a view holder, where an unlaid row would
        // make findViewHolderForAdapterPosition return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv;
    }

    /** opens the item at [pos] of [rv] and answers its input dialog with [typed] */
    private static void type(RecyclerView rv, int pos, String typed) {
        // Clicking the row's root view opens its input dialog, which is then the latest dialog.
        laidOut(rv).findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.root).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.config_input_input)).setText(typed);
        input.findViewById(R.id.config_input_btn_done).performClick();
    }

    /** a premium user's text settings open for input: a wrong colour or an empty size is refused, a right colour or size is stored */
    @Test
    public void unlockedSettingsTakeOnlyValidTypedValues() {
        // Added before Home is built, so Home already sees a premium user when it starts and the
        // text settings open for input.
        BillingClient.addTestPurchase("premium_vip", BillingClient.SkuType.INAPP);
        Home home = Jobs.home();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // performLongClick returns true only when a listener handled it, so this also checks that
        // the long press opened the menu.
        assertTrue(home.findViewById(com.ss.arison.R.id.touchView).performLongClick());
        idle(1);
        ConfigJobsTest.tap(ShadowDialog.getLatestDialog().findViewById(com.talsavia.core.R.id.recyclerView), 6);
        // The menu item started TerminalActivity; building it from that same intent opens the
        // settings exactly as Home asked.
        TerminalActivity settings = Robolectric.buildActivity(TerminalActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        idle(1);
        // Row 0 of the settings list opens a dialog holding the text settings list that the steps
        // below type into.
        laidOut(settings.findViewById(R.id.config_recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        RecyclerView text = ShadowDialog.getLatestDialog().findViewById(R.id.config_recyclerView);
        InternalConfigs ic = new InternalConfigs(home);

        // GG is not hexadecimal, so the colour is refused with the config_hint_color toast and the
        // stored base colour stays at the default passed in, -1.
        type(text, 0, "#GG");
        assertEquals(home.getString(R.string.config_hint_color), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, ic.getTextColor(ColorType.BASE, -1));
        type(text, 0, "#FF00FF00");
        // 0xFF00FF00 is opaque green as an int, the same value the typed #FF00FF00 parses to.
        assertEquals(0xFF00FF00, ic.getTextColor(ColorType.BASE, -1));
        // The text size is the last row, so its position is the item count minus one.
        type(text, text.getAdapter().getItemCount() - 1, ""); // text size
        assertEquals(-1f, ic.getTextSize(-1), 0f);
        type(text, text.getAdapter().getItemCount() - 1, "17");
        idle(1);
        // 17 is checked on the console's own text size, not only in InternalConfigs, so the typed
        // value reaches the view; the second Home checks it is read back on start.
        assertEquals(17f, ConfigJobsTest.console(home).getTextSize(), 0.1f);
        assertEquals(17f, ConfigJobsTest.console(Jobs.home()).getTextSize(), 0.1f); // kept when Home starts again
    }

    /** a config menu entry's remove animation leaves its view whole for the row it is reused for */
    @Test
    public void removedEntryViewIsWholeAgain() {
        View v = new View(RuntimeEnvironment.getApplication());
        v.layout(0, 0, 480, 60);
        // An anonymous ViewHolder around a plain 480x60 view is enough for the animator; the
        // looper is then run one second so the animation finishes.
        new ConfigAnimator().animateRemove(new RecyclerView.ViewHolder(v) {});
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Alpha back to 1 and translationX back to 0 mean the view is whole when reused for
        // another row.
        assertEquals(1f, v.getAlpha(), 0f);
        assertEquals(0f, v.getTranslationX(), 0f);
    }

    /** Home's colour templates: done stores the template's text colours; the keyboard's text is white on style 3, the template's otherwise */
    @Test
    public void doneStoresTheColourTemplate() {
        Home home = Jobs.home();
        InternalConfigs ic = new InternalConfigs(home);
        // Template index 2 matches the colour row tapped at position 2 below, so the stored
        // colours can be compared with this template's.
        ConfigTemplate t = ColorTemplateFactory.getTemplates().get(2);
        for (int style : new int[]{0, 3}) {
            // Style 0 and style 3 cover both branches of the keyboard colour rule asserted at the
            // end of the loop.
            ic.setKeyboardStyle(style);
            home.selectColorTemplate("test");
            Dialog d = ShadowDialog.getLatestDialog();
            ConfigJobsTest.tap(d.findViewById(R.id.colorRecyclerView), 2);
            d.findViewById(R.id.btn_done).performClick();
            assertEquals(t.getText(), ic.getTextColor(ColorType.BASE, 0));
            assertEquals(t.getTheme(), ic.getTextColor(ColorType.THEME, 0));
            assertEquals(t.getResult(), ic.getTextColor(ColorType.PIPE, 0));
            assertEquals(style == 3 ? Color.WHITE : t.getKeyboard(), ic.getKeyboardTextColor());
        }
    }
}
