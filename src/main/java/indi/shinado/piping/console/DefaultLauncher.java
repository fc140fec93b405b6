/*
 * Builds the console from saved settings and connects its parts: typed text is searched, scripts
 * and files are run, output lines, floating windows, permission requests and activity results are
 * all routed here. The display, input and result views and the IO helper may each be null, so
 * every call through them is guarded and output falls back to plain lines. Scripts wait through
 * waitUntilReady, and the folder restarts only once the pipe manager is ready. Permission and
 * activity requests share one counter and one callback table, and each entry is removed when its
 * answer arrives.
 */
package indi.shinado.piping.console;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.console.impl.ArisFile;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.IntentUtil;
import com.ss.aris.open.util.Logger;
import com.quanobex.iconpack.IconPackApplyEvent;
import com.ss.berris.IKeyboard;
import com.ss.berris.IKeyboardV24;
import com.ss.berris.IPremium;
import com.ss.berris.ITexture;
import com.ss.berris.analystics.AdAnalystics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import configs.RemoteConfig;
import indi.shinado.piping.bridge.IPushNotification;
import indi.shinado.piping.bridge.IScriptExecutor;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.console.base.DialogMessage;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.console.io.InputMethodIOHelper;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.core.PipeManager;
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent;
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent;
import indi.shinado.piping.view.InputView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The console every launcher extends, hosted by Home (that) or run as an activity of its own.
 * onCreate: configurations, the layout (onInitCreate, getLayoutId, onContentViewSet), the pipe manager,
 * the result view, doCreate, the input view and the IO helper; onSystemReady once the pipes are loaded.
 * Typed text: IOHelper -> ConsoleHelper.onInput -> PipeManager.search -> displayResult (onNothing if none);
 * Enter or a tapped result -> onEnter + the pipe executes -> its output comes back through input(...).
 */
public abstract class DefaultLauncher extends DLBasePluginActivity
        implements DeviceConsole, ITexture, IScriptExecutor, IPushNotification {

    /**
     * Created in onCreate for the plugin's package, or for the host's package when run standalone.
     * Every look setting below is read from it.
     */
    protected InternalConfigs configurations;
    protected PipeManager mPipeManager;
    protected ConsoleHelper mConsoleHelper;
    protected IOHelper mIOHelper;
    protected IInputView inputView;
    protected IDisplayView displayView;
    protected IResultView resultView;
    /**
     * A cached base colour: loaded from the saved BASE colour in onCreate and replaced by
     * setTextColor(int). getTextColor returns it without reading the settings again.
     */
    protected int textColor;
    /**
     * Bound to the main looper. Anything posted through it, including a pending onSystemReady, is
     * dropped in onDestroy.
     */
    protected Handler handler;
    protected AdAnalystics adAnalysis;
    /** set by a launcher that animates its start; the folder/dock then waits for the animation */
    protected boolean shouldAnimate;

    private Typeface typeface;
    private RemoteConfig remoteConfig;
    /**
     * Lets onResume tell the resume that follows onCreate apart from later returns to the screen.
     */
    private boolean firstResume = true;
    /**
     * Pre-incremented before each use, so the first request gets code 0x101 (257). Permission and
     * activity requests draw from this one counter, so the two kinds do not share a code.
     */
    private int requestCode = 0x100;
    /**
     * Maps a request code to its waiting callback. An answer whose callback has the other type is
     * ignored, and its entry is kept.
     */
    private final SparseArray<Object> requests = new SparseArray<>();
    /**
     * Kept in the order shown, so Back can close the newest window first by walking from the end.
     */
    private final List<Overlay> overlays = new ArrayList<>();

    /** the launcher's layout */
    protected abstract int getLayoutId();

    protected abstract IPipesLoader providePipesLoader();

    protected abstract IInputView provideInputView();

    protected abstract IResultView provideResultView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: settings and handler first, then the layout, then
        // the pipe manager, helper and views, and finally the IO helper that ties the input view
        // to the helper.
        super.onCreate(savedInstanceState);
        // Created before anything else, because the pipe load callback at the end of onCreate
        // posts through it.
        handler = new Handler(Looper.getMainLooper());
        // A null mPluginPackage means the launcher runs as its own activity. Its settings file
        // then takes the host package's name.
        configurations = new InternalConfigs(that, mPluginPackage == null ? that.getPackageName() : mPluginPackage);
        adAnalysis = new AdAnalystics(that);
        // Read before any view exists; it is applied at the setTextColor call below.
        textColor = configurations.getTextColor(ITextureAris.ColorType.BASE, getDefaultTextColor());
        EventBus.getDefault().register(this);

        // onInitCreate runs before setContentView and onContentViewSet runs after it, so only the
        // second hook can look up views.
        onInitCreate();
        setContentView(getLayoutId());
        onContentViewSet();

        // The icon pack comes from the saved setting; an empty name means no pack.
        mPipeManager = new PipeManager(that, this, getIpManager(configurations.getIconPack()));
        mConsoleHelper = new ConsoleHelper(this, mPipeManager);
        // Looked up once and shared by the result view and the IO helper.
        ViewGroup parent = provideInputResultViewParent();
        resultView = provideResultView();
        // The helper it receives was created on the line above, so the result view cannot be set
        // up any earlier.
        if (resultView != null) resultView.setup(that, this, mConsoleHelper, parent);

        // Runs with the pipe manager and result view in place but before the input view and IO
        // helper exist. Its answer is used only at the showInputMethod branch below.
        boolean showInput = doCreate();

        inputView = provideInputView();
        // The size is stored as an int and returned as a float, so it is cast back. With nothing
        // saved, getDefaultTextSize gives 11.
        setTextSize((int) configurations.getTextSize(getDefaultTextSize()));
        setTextColor(textColor);
        // BASE was already applied through setTextColor. These three types go only to the result
        // view, each as its saved colour or the per-type default.
        for (ITextureAris.ColorType type : new ITextureAris.ColorType[]{ITextureAris.ColorType.APP,
                ITextureAris.ColorType.CONTACT, ITextureAris.ColorType.PIPE}) {
            if (resultView != null) resultView.setTextColor(type, configurations.getTextColor(type, getDefaultTextColor(type)));
        }

        mIOHelper = provideIOHelper();
        if (mIOHelper != null) {
            // The landscape flag reflects the orientation at creation time.
            mIOHelper.connect(that, parent,
                    that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                    inputView, mConsoleHelper);
            // Runs only after connect, so the keyboard settings reach a connected helper.
            configIOHelper();
        }
        onInputMethodReady();
        if (showInput) showInputMethod(false);
        else onStartKeyboardNotShow();

        // Posting makes onSystemReady run on the main looper, whichever thread the loader finishes
        // on.
        mPipeManager.load(providePipesLoader(), () -> handler.post(this::onSystemReady));
    }

    /** before the layout is set */
    protected void onInitCreate() {
    }

    /** the layout is set: views can be looked up */
    protected void onContentViewSet() {
    }

    /** the views and the pipe manager exist; true: show the input method now */
    protected boolean doCreate() {
        return true;
    }

    /** the pipes are loaded */
    @Override
    public void onSystemReady() {
        Logger.d("DefaultLauncher", "system ready: " + mPipeManager.getAllPipes().size() + " pipes");
        // ConsoleHelper.onInput stores but does not search text while the pipes are not ready.
        // Text typed during loading is therefore searched now.
        if (!mConsoleHelper.getInput().isEmpty()) mConsoleHelper.onInput(mConsoleHelper.getInput());
        goodToGo();
    }

    /** the console is ready for the user: the init text, then the folder */
    protected void goodToGo() {
        // The folder opens only after the init text has been shown.
        displayInitText(() -> mPipeManager.start());
    }

    @Override
    public void displayInitText(Runnable callback) {
        displayInitText(getInitString(), callback);
    }

    protected void displayInitText(String text, Runnable postDisplay) {
        // With no init text the follow-up runs at once rather than waiting on a display.
        if (text == null || text.isEmpty()) {
            if (postDisplay != null) postDisplay.run();
        } else {
            // postDisplay::run adapts the Runnable to the display callback type.
            input(text, postDisplay == null ? null : postDisplay::run);
        }
    }

    /** the text typed when the console starts */
    protected String getInitString() {
        return "";
    }

    // ---- views the launcher provides

    /** the view holding the results (found by tag) and the input method's views */
    protected ViewGroup provideInputResultViewParent() {
        // The first child of android.R.id.content, that is, the root of the layout set in
        // onCreate.
        return (ViewGroup) contentRoot().getChildAt(0);
    }

    /** the console view that the input view keeps scrolled to the input line */
    protected View provideConsole() {
        return provideInputResultViewParent();
    }

    protected IOHelper provideIOHelper() {
        // With this helper, and unless shouldImmerseWithSystemInput is overridden,
        // onInputMethodReady leaves fullscreen.
        return new InputMethodIOHelper();
    }

    /** the icon pack's icons for the pipes ("" : none) */
    protected AbsIconPackManager getIpManager(String packName) {
        return new AbsIconPackManager(that, packName) {
        };
    }

    // ---- input method

    /** applies the in-app keyboard's settings to a new IO helper */
    protected void configIOHelper() {
        // Only launchers implementing IKeyboard get these settings. Each value is the saved one
        // or, failing that, the launcher's own default.
        if (!(this instanceof IKeyboard)) return;
        IKeyboard k = (IKeyboard) this;
        k.setKeyboardStyle(configurations.getKeyboardStyle(k.getDefaultKeyboardStyle()));
        k.setKeyboardTextColor(configurations.getKeyboardTextColor(k.getDefaultKeyboardTextColor()));
        k.setKeyboardBackground(configurations.getKeyboardBackground(k.getDefaultKeyboardBackground()));
        // The button colour exists only on the IKeyboardV24 variant.
        if (k instanceof IKeyboardV24) {
            IKeyboardV24 k24 = (IKeyboardV24) k;
            k24.setKeyboardButtonColor(configurations.getKeyboardButtonColor(k24.getDefaultKeyboardButtonColor()));
        }
        k.setKeyboardHeight(configurations.getKeyboardLayout());
        k.displaySymbols(configurations.getDisplaySymbols());
        k.setKeyboardSoundEffectEnabled(configurations.isKeyboardSoundEffectEnabled());
        k.setKeyboardVibrate(configurations.getKeyboardVibrate());
    }

    /** the IO helper is connected: fullscreen, unless the system input method needs the window to resize */
    protected void onInputMethodReady() {
        // Clearing the fullscreen flag lets the window resize for the system keyboard. Any other
        // IO helper, or an explicit request to immerse, hides the status bar instead.
        if (mIOHelper instanceof InputMethodIOHelper && !shouldImmerseWithSystemInput()) {
            that.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            hideStatusBar();
        }
    }

    /** with the system input method, stay fullscreen anyway */
    protected boolean shouldImmerseWithSystemInput() {
        return false;
    }

    protected void hideStatusBar() {
        that.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean showInputMethod(boolean animation) {
        // With no IO helper, or when show reports false, onInputMethodShown is skipped and the
        // cursor does not start ticking.
        boolean shown = mIOHelper != null && mIOHelper.show(animation);
        if (shown) onInputMethodShown();
        return shown;
    }

    public boolean hideInputMethod(boolean animation) {
        boolean hidden = mIOHelper != null && mIOHelper.hide(animation);
        if (hidden) onInputMethodHidden();
        return hidden;
    }

    protected void onInputMethodShown() {
        startTicking();
    }

    protected void onInputMethodHidden() {
        stopTicking();
    }

    /** doCreate asked not to show the input method at start */
    protected void onStartKeyboardNotShow() {
        stopTicking();
    }

    // ---- the typed-text flow

    /** the results of the typed text (pos: its segment in an a->b chain) */
    protected void displayResult(Collection<Pipe> pipes, Instruction instruction, int pos) {
        // The incoming collection is copied into a new list for the result view.
        if (resultView != null) resultView.displayResult(new ArrayList<>(pipes));
    }

    @Override
    public void displayResults(Pipe... pipes) {
        if (resultView != null) resultView.displayResult(new ArrayList<>(Arrays.asList(pipes)));
    }

    /** the typed text found nothing */
    @Override
    public void onNothing() {
        if (resultView != null) resultView.clear(false);
    }

    /** a pipe is entered (null: the line found nothing): the input line is emptied */
    @Override
    public void onEnter(Pipe pipe, String userInputText) {
        Logger.d("DefaultLauncher", "enter: " + userInputText + " -> " + pipe);
        // Goes through ConsoleHelper.clearInput, which mutes onInput while emptying, so the
        // emptied line does not start a new search. It also forgets the best result and any
        // long-press chain.
        mConsoleHelper.clearInput();
    }

    /** a long-pressed result starts a chain: it shows as "name->" */
    @Override
    public void onSelected(Pipe pipe) {
        if (inputView != null) inputView.setInput(pipe.getDisplayName() + ScriptConvertor.PIPE);
    }

    @Override
    public void execute(Pipe p) {
        // Routed through the helper so that onEnter, which empties the line, runs before the pipe
        // executes.
        mConsoleHelper.execute(p);
    }

    /** runs a script (pipe://id=N/exe=X, chained by ->) once the pipes are loaded */
    @Override
    public void execute(String script) {
        // The script is resolved only after loading. A script that resolves to no pipe does
        // nothing.
        waitUntilReady(() -> {
            Pipe pipe = ScriptExecutor.getPipe(mPipeManager, script);
            if (pipe != null) execute(pipe);
        });
    }

    @Override
    public void clearResults() {
        if (resultView != null) resultView.clear(false);
    }

    @Override
    public View findViewByPipe(Pipe p) {
        return resultView == null ? null : resultView.findViewByPipe(p);
    }

    @Override
    public PipeManager getPipeManager() {
        return mPipeManager;
    }

    @Override
    public void waitUntilReady(Runnable runnable) {
        mPipeManager.waitUntilReady(runnable);
    }

    @Override
    public void waitForSingleLineInput(SingleLineInputCallback callback, boolean once) {
        mConsoleHelper.waitForSingleLineInput(callback, once);
    }

    // ---- output

    @Override
    public void input(String text) {
        input(text, null);
    }

    /** displays a line; the callback runs once it is shown */
    public void input(String text, OnMessageDisplayedCallback callback) {
        Logger.d("DefaultLauncher", "output: " + text);
        // Without a display view the callback fires at once, so anything waiting on the message,
        // such as the folder after the init text, still goes ahead.
        if (displayView != null) displayView.input(text, callback);
        else if (callback != null) callback.onMessageDisplayed();
    }

    /** a line bound to a pipe (a notification): tapping it runs the pipe */
    protected void display(String value, Pipe pipe) {
        // Without a display view the line is printed plainly and is no longer tied to the pipe.
        if (displayView != null) displayView.display(value, pipe);
        else input(value);
    }

    @Override
    public void displayNotification(String title, String body, String link, int action, Bitmap image, Function1<? super View, Unit> onClick) {
        // Without a display view only the title and body are printed, on two lines, and there is
        // nothing to tap.
        if (displayView == null) {
            input(title + "\n" + body);
            return;
        }
        // The OK button forwards its click to onClick.
        displayView.display(DialogMessage.getInstance(title, body)
                .setPositiveButton(that.getString(android.R.string.ok), onClick::invoke));
    }

    @Override
    public void notify(Pipe pipe) {
        if (displayView != null) displayView.notify(pipe);
    }

    @Override
    public void clear() {
        clearResults();
        if (displayView != null) displayView.clear(false);
        clearInput();
    }

    @Override
    public void clearInput() {
        if (mIOHelper != null) mIOHelper.clearInput();
    }

    @Override
    public void reconnectIO() {
        // Reattaches the current input view and console helper to the IO helper.
        if (mIOHelper != null) mIOHelper.switchInputView(inputView, mConsoleHelper, false);
    }

    @Override
    public void disconnectIO() {
        if (mIOHelper != null) mIOHelper.disconnect();
    }

    @Override
    public void setInputType(DeviceConsole.InputType type) {
        if (mIOHelper != null) mIOHelper.setInputType(type);
    }

    @Override
    public void startTicking() {
        if (inputView != null) inputView.startTicking();
    }

    @Override
    public void stopTicking() {
        if (inputView != null) inputView.stopTicking();
    }

    protected void doDelay(Runnable runnable, long delay) {
        // Runs on the main looper and is cancelled by onDestroy.
        handler.postDelayed(runnable, delay);
    }

    // ---- files and overlays (AdvanceConsole)

    /** opens files.get(position): a directory is listed, a file opened by the app for its type */
    public void execute(List<ArisFile> files, int position) {
        // position must be a valid index into files.
        File file = files.get(position).file;
        if (file == null) return;
        if (file.isDirectory()) {
            displayFolder(file);
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(that, that.getPackageName() + ".provider", file);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(file);
        }
        // The MIME type is guessed from the path. NEW_TASK is set because the host context may not
        // be an activity task, and the read grant lets the receiving app open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, IntentUtil.getMIMEType(file.getAbsolutePath()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With no app for the type, startActivity throws ActivityNotFoundException, a
            // RuntimeException, which is reported as a line.
            that.startActivity(intent);
        } catch (RuntimeException e) {
            input("cannot open " + file.getName());
        }
    }

    /** lists the folder as the results (directory items, 78): the parent, then directories, then files */
    public void displayFolder(File folder) {
        // listFiles returns null for a path that cannot be read or is not a directory.
        File[] children = folder.listFiles();
        if (children == null) {
            input("permission denied: " + folder.getAbsolutePath());
            return;
        }
        List<ArisFile> files = new ArrayList<>();
        for (File f : children) files.add(new ArisFile(f, f.getName() + (f.isDirectory() ? "/" : "")));
        Collections.sort(files);
        // The parent entry is inserted after sorting so it stays first. For example, listing
        // /sdcard/Download starts with "/.." pointing at /sdcard. The root has no parent, so it
        // gets no such entry.
        if (folder.getParentFile() != null) files.add(0, new ArisFile(folder.getParentFile(), "/.."));
        List<Pipe> pipes = new ArrayList<>();
        for (ArisFile f : files) {
            // Each entry takes the pipe returned for id 78, with the label as its name and the
            // absolute path as its executable. If that pipe is missing, the method returns and
            // nothing is shown, not even the entries already built.
            Pipe p = mPipeManager.getDefaultPipeById(78);
            if (p == null) return;
            p.setDisplayName(f.label);
            p.setExecutable(f.file.getAbsolutePath());
            pipes.add(p);
        }
        if (resultView != null) resultView.displayResult(pipes);
    }

    public Overlay getOverlayByPipe(Pipe pipe) {
        // Returns the first overlay whose pipe equals the given one, compared with equals.
        for (Overlay o : overlays) if (o.pipe != null && o.pipe.equals(pipe)) return o;
        return null;
    }

    /**
     * Shows the view as an item of the display (in a window with a close button; a window of width x height over the console without one);
     * closing it asks the callback. Back closes the top window.
     */
    public void displayOverlay(View view, Pipe pipe, int width, int height, AdvanceConsole.ViewEventCallback callback) {
        // A one-slot array lets the callback below reach the Overlay, which is created only later
        // in this method.
        final Overlay[] overlay = new Overlay[1];
        AdvanceConsole.ViewEventCallback closing = new AdvanceConsole.ViewEventCallback() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (callback != null) callback.onFocusChange(hasFocus);
            }

            @Override
            public boolean onViewClosed() {
                // With no callback, closing always succeeds. Otherwise the callback may refuse,
                // and only an overlay that actually closes is removed from the list.
                boolean close = callback == null || callback.onViewClosed();
                if (close) overlays.remove(overlay[0]);
                return close;
            }
        };
        View shown = view;
        if (displayView != null) {
            // With a display view, the view is wrapped at width x height inside a feed line and
            // shown as a display item.
            shown = android.view.LayoutInflater.from(that).inflate(com.ss.arison.R.layout.layout_feed_view_line, null);
            ((ViewGroup) shown.findViewById(com.ss.arison.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height));
            displayView.display(shown, closing);
        } else {
            // Without a display view, a black window of width x height is centred over the content
            // root.
            FrameLayout window = new FrameLayout(that);
            window.setBackgroundColor(Color.BLACK);
            window.addView(view, new FrameLayout.LayoutParams(width, height));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            contentRoot().addView(window, params);
            shown = window;
        }
        overlay[0] = new Overlay(shown, pipe, closing);
        overlays.add(overlay[0]);
        overlay[0].bringToFront();
    }

    private ViewGroup contentRoot() {
        return that.findViewById(android.R.id.content);
    }

    protected boolean onBackKeyPressed() {
        ViewGroup content = contentRoot();
        // Walks from the newest overlay. Only windows added directly to the content root are
        // considered, so overlays shown as display items are skipped. Back is consumed even when
        // the callback refuses to close.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay window = overlays.get(i);
            if (window.view.getParent() != content) continue;
            if (window.callback.onViewClosed()) content.removeView(window.view);
            return true;
        }
        // With no window to close, a non-empty line is emptied. Otherwise false lets the
        // activity's default Back run.
        if (!mConsoleHelper.getInput().isEmpty()) {
            clearInput();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onBackKeyPressed()) super.onBackPressed();
    }

    // ---- texture

    @Override
    public Typeface getTypeface() {
        // Resolved once and cached. An empty setting means the system monospace font, and an asset
        // that cannot be loaded also falls back to monospace.
        if (typeface == null) {
            String asset = configurations.getTerminalTypeface();
            try {
                typeface = asset.isEmpty() ? Typeface.MONOSPACE : Typeface.createFromAsset(that.getAssets(), asset);
            } catch (RuntimeException e) {
                typeface = Typeface.MONOSPACE;
            }
        }
        return typeface;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getDefaultTextColor() {
        return Color.WHITE;
    }

    public int getDefaultTextColor(ITextureAris.ColorType type) {
        // Every type defaults to the base default unless a subclass overrides this method.
        return getDefaultTextColor();
    }

    public int getDefaultTextSize() {
        return 11;
    }

    /** the base text colour: the output, the input line */
    @Override
    public void setTextColor(int color) {
        textColor = color;
        if (displayView != null) displayView.setTextColor(color);
        // Only an InputView implementation takes the colour, so any other input view keeps its
        // own.
        if (inputView instanceof InputView) ((InputView) inputView).setTextColor(color);
    }

    public void setTextColor(ITextureAris.ColorType type, int color) {
        // BASE goes to the output and the input line. Every other type goes to the result view
        // only. Nothing is saved here.
        if (type == ITextureAris.ColorType.BASE) setTextColor(color);
        else if (resultView != null) resultView.setTextColor(type, color);
    }

    public int getThemeTextColor() {
        // Read from the settings on each call rather than cached like textColor.
        return configurations.getTextColor(ITextureAris.ColorType.THEME, getDefaultTextColor(ITextureAris.ColorType.THEME));
    }

    public void setTextSize(int size) {
        if (displayView != null) displayView.setTextSize(size);
        if (resultView != null) resultView.setTextSize(size);
        if (inputView instanceof InputView) ((InputView) inputView).setTextSize(size);
    }

    @Subscribe
    public void onIconPackAppliedEvent(IconPackApplyEvent event) {
        // Rebuilds the icon manager from the saved pack, then searches the current line again so
        // the results are redrawn with the new icons.
        mPipeManager.setIpManager(getIpManager(configurations.getIconPack()));
        mConsoleHelper.onInput(mConsoleHelper.getInput());
    }

    /** the folder changed: shown again if it is on screen (empty input) */
    @Subscribe
    public void onAppAddEvent(OnAppAddEvent event) {
        // An empty line means the folder is on screen, so it is rebuilt to show the change.
        if (mConsoleHelper.getInput().isEmpty()) mPipeManager.start();
    }

    @Subscribe
    public void onAppRemoveEvent(OnAppRemoveEvent event) {
        if (mConsoleHelper.getInput().isEmpty()) mPipeManager.start();
    }

    // ---- host: remote config, premium, animation

    protected RemoteConfig getRemoteConfig() {
        if (remoteConfig == null) remoteConfig = new RemoteConfig();
        return remoteConfig;
    }

    protected boolean isPremium() {
        // Premium depends on the host: a host that does not implement IPremium is never premium.
        return that instanceof IPremium && ((IPremium) that).isVIP();
    }

    public boolean isShouldAnimate() {
        return shouldAnimate;
    }

    // ---- lifecycle, permissions and results

    @Override
    public void onResume() {
        super.onResume();
        // The first resume calls resume(false): the line is kept, the folder is not restarted, and
        // the keyboard is not shown again, since onCreate already decided that. Later resumes
        // empty the line, restart the folder if the pipes are ready and show the keyboard.
        boolean first = firstResume;
        firstResume = false;
        resume(!first);
    }

    /** back on screen (resume: not the first time): an empty line and the folder again */
    public void resume(boolean resume) {
        if (resume) {
            mConsoleHelper.clearInput();
            if (mPipeManager.isReady()) mPipeManager.start();
        }
        doPostResume(!resume);
    }

    protected void doPostResume(boolean firstTime) {
        if (!firstTime) showInputMethod(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause; doPostResume shows it again on the next later resume.
        hideInputMethod(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending posts, including an onSystemReady that has not yet run.
        handler.removeCallbacksAndMessages(null);
        if (mIOHelper != null) mIOHelper.destroy();
        mPipeManager.destroy();
    }

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        // Every permission must already be granted; an empty array counts as granted. The
        // callback's second argument is true here and false when the answer comes from the request
        // dialog.
        for (String p : permissions) granted &= ContextCompat.checkSelfPermission(that, p) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            callback.onPermissionResult(true, true);
            return;
        }
        requests.put(++requestCode, callback);
        ActivityCompat.requestPermissions(that, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object callback = requests.get(requestCode);
        // Codes not found in the table, or holding a non-permission callback, are ignored.
        if (!(callback instanceof PermissionCallback)) return;
        requests.remove(requestCode);
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean passed = grantResults.length > 0;
        for (int r : grantResults) passed &= r == PackageManager.PERMISSION_GRANTED;
        ((PermissionCallback) callback).onPermissionResult(passed, false);
    }

    @Override
    public void requestResult(Intent intent, ResultCallback callback) {
        requests.put(++requestCode, callback);
        that.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Object callback = requests.get(requestCode);
        if (!(callback instanceof ResultCallback)) return;
        requests.remove(requestCode);
        ((ResultCallback) callback).onActivityResult(requestCode, resultCode == Activity.RESULT_OK ? data : null);
    }
}
