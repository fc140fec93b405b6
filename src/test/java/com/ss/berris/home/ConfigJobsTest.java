package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.HomeStart.install;
import static com.ss.berris.home.HomeStart.texts;
import static com.ss.berris.home.HomeStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.local.LeanCloudServer;
import com.flask.colorpicker.ColorPickerView;
import com.ss.berries.R;
import com.ss.berris.configs.HomeConfigDialog;
import com.ss.berris.configs.ColorTemplateFactory;
import com.ss.berris.terminal.TerminalActivity;
import com.ss.berris.tutorial.TutorialSelectColorDialog;
import com.ss.berris.tutorial.TutorialSelectConsoleDialog;
import com.ss.berris.tutorial.TutorialSelectTypefaceDialog;
import com.ss.berris.tutorial.TutorialSelectWidgetsDialog;

import java.util.ArrayList;
import java.util.List;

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

/** Jobs 15-20 (configuration), run from Home: long-press the terminal, answer the dialogs, follow the started activities. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class ConfigJobsTest {
    private LeanCloudServer server;
    private Home home;

    @Before
    public void setUp() throws Exception {
        server = LeanCloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.leancloud_server_url));
        install(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        // Drain every activity Home started at launch, so later getNextStartedActivity calls see
        // only what a test starts.
        idle(3);
        while (shadowOf(home).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** taps the item at [pos] of the list as a finger does (the adapters listen to touches) */
    static void tap(RecyclerView rv, int pos) {
        // Measure 480 wide and up to 3000 tall so view holders exist.
        // findViewHolderForAdapterPosition returns null before layout and for items left unbound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        View c = rv.findViewHolderForAdapterPosition(pos).itemView;
        // The item's centre: left 0 and width 480 give x 240.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later at the same point. The adapters react to touches, not to
        // performClick.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    private Dialog menu(int item) {
        assertTrue(home.findViewById(com.ss.arison.R.id.touchView).performLongClick());
        idle(1);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof HomeConfigDialog);
        // Returns whatever dialog the item opened. If none opened, this is the menu again.
        tap(menu.findViewById(com.talsavia.core.R.id.recyclerView), item);
        return ShadowDialog.getLatestDialog();
    }

    private TextView console() {
        return console(home);
    }

    /** the console's first line */
    static TextView console(Home home) {
        return (TextView) first(home.findViewById(com.ss.arison.R.id.console_display));
    }

    private static View first(View v) {
        // Depth first. Empty TextViews are skipped, so the first line with text is returned, or
        // null if there is none.
        if (v instanceof TextView && ((TextView) v).length() > 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Depth first, v itself included; null when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    private ActivityController<TerminalActivity> follow(android.app.Activity from) {
        // getNextStartedActivity removes the intent it returns, so the next follow sees the next
        // started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<TerminalActivity> c = Robolectric.buildActivity(TerminalActivity.class, intent).setup().visible();
        idle(1);
        return c;
    }

    @Test
    public void job15_longPressOpensTheConfigMenuWhoseItemOpensItsPicker() {
        // Menu item 1 is the console picker.
        assertTrue(menu(1) instanceof TutorialSelectConsoleDialog);
    }

    @Test
    public void job16_wallpaperColourIsPreviewedOnTheLauncherAndStored() {
        menu(0).findViewById(R.id.btn_from_plate).performClick();
        idle(1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The wheel is 400 by 400, so (399, 200) is its right edge at mid-height.
        wheel.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 399, 200, 0)); // hue 0: red
        View root = home.findViewById(com.ss.arison.R.id.slidingUpPanel);
        // The touch alone previews the colour before OK is pressed.
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        // Stored as the colour's int in decimal: Color.RED is stored as "-65536".
        assertEquals(String.valueOf(Color.RED), home.bPref.getWallpaper(home.currentPkg));
        // Once stored, the preview is cleared.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void job17_colourTemplateAndTextSizeArePreviewedAndRestoredWhenNotApplied() {
        Typeface ubuntu = Typeface.createFromAsset(home.getAssets(), "ubuntu.ttf");
        assertEquals(10f, console().getTextSize(), 0.1f); // the launcher's default size
        assertEquals(ubuntu, console().getTypeface()); // the default typeface (SingleTheme's)
        Dialog text = menu(2);
        TextView label = home.findViewById(com.ss.arison.R.id.btn_app_drawer).findViewById(com.ss.arison.R.id.label);
        String[] offered = ((TutorialSelectTypefaceDialog) text).getValues();
        for (int i = 0; i < offered.length; i++) { // every offered typeface ships and previews (on the dock's labels)
            tap(text.findViewById(R.id.tutorial_rv), i);
            // offered[i] is the message, so a missing typeface is named.
            assertEquals(offered[i], Typeface.createFromAsset(home.getAssets(), offered[i]), label.getTypeface());
        }
        find(text.findViewById(R.id.tutorial_extra), SeekBar.class).setProgress(8); // 6 + 8 sp
        idle(1);
        // 6 + 8 = 14. getTextSize is in pixels, which match sp at this test's density.
        assertEquals(14f, console().getTextSize(), 0.1f);
        // Skip must restore what was shown and store nothing.
        text.findViewById(R.id.btn_skip).performClick();
        idle(1);
        assertEquals(10f, console().getTextSize(), 0.1f); // back to what was shown
        assertEquals(ubuntu, label.getTypeface());

        // Menu item 5 is the colour picker.
        Dialog colours = menu(5);
        assertTrue(colours instanceof TutorialSelectColorDialog);
        int shown = console().getCurrentTextColor();
        tap(colours.findViewById(R.id.tutorial_rv), 2);
        assertEquals(ColorTemplateFactory.INSTANCE.getTemplates().get(2).getText(), console().getCurrentTextColor());
        colours.findViewById(R.id.btn_apply).performClick(); // a free user watches an ad: none fills
        idle(2);
        assertEquals(home.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // The button still reads apply, so the template was not applied.
        assertEquals(home.getString(com.ss.arison.R.string.apply), ((TextView) colours.findViewById(R.id.button_ctv)).getText().toString());
        colours.findViewById(R.id.btn_skip).performClick();
        idle(1);
        assertEquals(shown, console().getCurrentTextColor()); // back to what was shown: nothing stored, the launcher's default
    }

    @Test
    public void job18_tutorialWalksTheStepsAndSkippingTheConsoleEndsIt() {
        List<Boolean> answer = new ArrayList<>();
        // Called from Java, the Kotlin lambda has to return Unit.INSTANCE.
        home.startTutorial(b -> { answer.add(b); return kotlin.Unit.INSTANCE; });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(List.of(true), answer);
        Dialog widgets = ShadowDialog.getLatestDialog();
        assertTrue(widgets instanceof TutorialSelectWidgetsDialog);
        // The first of six steps.
        assertTrue(((TextView) widgets.findViewById(R.id.tutorial_title)).getText().toString().startsWith("[1/6]"));
        widgets.findViewById(R.id.btn_skip).performClick();
        idle(1);
        Dialog console = ShadowDialog.getLatestDialog();
        assertTrue(console instanceof TutorialSelectConsoleDialog);
        console.findViewById(R.id.btn_skip).performClick();
        idle(2);
        // Skipping the console step opens no further step.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void job19_allSettingsShowTheLaunchersGroupsLockedForAFreeUser() {
        // Menu item 6 opens all settings in a TerminalActivity.
        menu(6);
        TerminalActivity settings = follow(home).get();
        RecyclerView groups = settings.findViewById(R.id.config_recyclerView);
        // containsAll checks the groups, not their order.
        assertTrue(texts(groups, new ArrayList<>()).containsAll(List.of("Text", "Keyboard", "Console", "Instant run")));
        // Group rows take performClick on root. Items inside a group take touches through tap.
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        Dialog group = ShadowDialog.getLatestDialog();
        RecyclerView text = group.findViewById(R.id.config_recyclerView);
        tap(text, 0);
        text.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick(); // locked: no input opens
        // The group dialog is still the latest, so nothing opened.
        assertEquals(group, ShadowDialog.getLatestDialog());
    }

    @Test
    public void job20_instantRunSitesChosenAddedAndDeletedAreUsedByTheNextSearch() {
        menu(6);
        TerminalActivity settings = follow(home).get();
        RecyclerView groups = settings.findViewById(R.id.config_recyclerView);
        // Position 3 opens the instant-run screen.
        groups.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.root).performClick();
        ActivityController<TerminalActivity> controller = follow(settings);
        TerminalActivity instant = controller.get();
        RecyclerView unselected = instant.findViewById(R.id.unselected), selected = instant.findViewById(com.ss.views.R.id.selected);
        tap(unselected, 0); // Play
        // The last unselected item opens the add dialog.
        tap(unselected, unselected.getAdapter().getItemCount() - 1);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.config_input_input)).setText("not a url");
        add.findViewById(R.id.config_input_btn_done).performClick();
        assertEquals("URL invalid", ShadowToast.getTextOfLatestToast());
        // The invalid URL was refused, so tap again for a fresh dialog.
        tap(unselected, unselected.getAdapter().getItemCount() - 1);
        add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.config_input_input)).setText("https://www.youtube.com/results?search_query=");
        add.findViewById(R.id.config_input_btn_done).performClick();
        selected.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick(); // Google
        // Holders 0 and 1 must exist for the drag below.
        HomeSurfacesTest.layout(selected);
        ((com.chad.library.adapter.base.BaseItemDraggableAdapter<?, ?>) selected.getAdapter()).onItemDragMoving(
                selected.findViewHolderForAdapterPosition(1), selected.findViewHolderForAdapterPosition(0)); // youtube dragged to the top
        // The choices must be stored by the time the screen is destroyed, because the search below
        // reads them.
        controller.pause().stop().destroy();
        type(home, "kotlin");
        List<String> results = texts(home.findViewById(com.ss.arison.R.id.selections), new ArrayList<>());
        // The first two results follow the user's order.
        assertEquals(results.toString(), List.of("youtube: kotlin", "Play: kotlin"), results.subList(0, 2)); // the user's order
        assertFalse(results.toString(), results.contains("Google: kotlin"));
        // Enter runs the top result: youtube's URL with "kotlin" appended.
        HomeStart.key(home, android.view.KeyEvent.KEYCODE_ENTER);
        idle(1);
        assertEquals("https://www.youtube.com/results?search_query=kotlin", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void job20_instantRunScreenOpensFromItsBaseStart() {
        // The companion start must open the same screen with the default sites.
        com.ss.berris.configs.instant.BaseInstantConfigFragment.Companion.start(home, null);
        RecyclerView unselected = follow(home).get().findViewById(R.id.unselected);
        assertTrue(texts(unselected, new ArrayList<>()).contains("Play"));
    }
}
