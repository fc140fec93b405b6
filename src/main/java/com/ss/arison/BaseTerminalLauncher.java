/*
 * Builds a terminal-style launcher on top of a keyboard-style launcher, wiring text views, typed
 * output and input helpers together. onCreate reads the auto-input setting and the lines it cycles
 * through, and doCreate looks up and styles the input display, indicator and hint views. When a
 * pipe is entered, onEnter types an echo line built from the configured executing template, hands
 * over to the superclass, may schedule empty-result display, and reports the run. Displayed
 * results, or none, lead to onResultsDisplayed, which types the next auto-input line when both
 * auto-input flags allow it. The input helper is either the built-in keyboard or the system input
 * method, chosen from configuration, remote locale rules and hardware navigation, and
 * setInputMethod can swap it at runtime. Event bus subscribers keep the display, result style,
 * user name and auto-input state in step with settings.
 */
package com.ss.arison;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talsavia.piping.keyboard.KeyboardIOHelper;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.InstantRunnable;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.Logger;
import com.ss.aris.open.util.TimeUtil;
import com.ss.arison.configs.AutoInputChangedEvent;
import com.ss.arison.configs.AutoInputStringChangedEvent;
import com.ss.arison.configs.UserNameChangeEvent;
import com.ss.arison.result.horizontal.DefaultResultView;
import com.ss.arison.result.horizontal.ResultStyleChangeEvent;
import com.ss.berris.IAdvertising;
import com.ss.berris.IEnter;
import com.ss.berris.IKeyboardV26;
import com.ss.berris.IMultipleBridge;
import com.ss.berris.LongClickable;
import com.ss.berris.analystics.Analystics;
import com.ss.berris.impl.BerrisIcon;
import com.ss.berris.impl.keyboard.KeyboardStyleLauncher;

import configs.RemoteConfig;

import indi.shinado.piping.bridge.IInstantRun;
import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.console.io.InputMethodIOHelper;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.view.InputView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseTerminalLauncher extends KeyboardStyleLauncher implements AdvanceConsole, LongClickable, IInstantRun {

    /**
     * Template for the echo line typed on each enter, cached in doCreate; while it is empty,
     * constructOutput returns an empty string and nothing is echoed.
     */
    private String executingString = "";
    /**
     * Prefix put before the first pipe of an echo line, after its $t and $T placeholders are
     * filled in.
     */
    private String consoleOutput = "";

    /**
     * When true, init text is wrapped in a PRI with ADMIN_SS_INIT_DISPLAY as its head instead of
     * being typed as plain text.
     */
    private boolean isHomeAlive = false;
    /**
     * Persistent auto-input switch, from configuration and AutoInputChangedEvent;
     * onResultsDisplayed types only when this and autoInputEnabledTemp are both true.
     */
    protected boolean autoInputEnabled = false;
    /**
     * Runtime switch flipped by disableAutoTypingEffect and enableAutoTypingEffect, separate from
     * the saved setting.
     */
    private boolean autoInputEnabledTemp = true;

    @Override
    protected boolean shouldImmerseWithSystemInput() {
        // Hardware navigation (dpad, trackball or wheel) forces immersion whatever the superclass
        // would decide.
        if(isHardKeyboard()) return true;
        return super.shouldImmerseWithSystemInput();
    }

    protected String getInitString() {
        return "//todo implement";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; logs holds one entry per line of the configured string, and
        // onResultsDisplayed cycles through them.
        autoInputEnabled = configurations.isAutoInputEnabled();
        logs = configurations.getAutoInputString().split("\n");
    }

    @Override
    public void disconnectIO() {
        mIOHelper.disconnect();
    }

    @Override
    public void reconnectIO() {
        // Reattaches the current helper to the existing input view and console helper without
        // building a new helper, undoing disconnectIO.
        mIOHelper.switchInputView(inputView, mConsoleHelper, false);
    }

    @Override
    public void notify(Pipe pipe) {
    }

    @Override
    protected boolean doCreate() {
        // The superclass result is kept and returned unchanged; the typefaces and view lookups
        // below run only after the superclass has set up its views.
        boolean first = super.doCreate();

        // Each view is null-checked because findViewById returns null when a layout lacks that id,
        // so layouts without these views still work.
        if(displayView != null)displayView.setTypeface(getTypeface());
        if(resultView != null)resultView.setTypeface(getTypeface());

        // Both templates are cached here, so constructOutput uses the values that were current
        // when doCreate last ran.
        executingString = getExecutingString();

        consoleOutput = getConsoleOutputString();

        inputDisplay = findViewById(R.id.inputDisplay);
        indicatorTv = findViewById(R.id.indicator);
        inputDisplayHint = findViewById(R.id.inputDisplayHint);

        if(inputDisplay != null){
            inputDisplay.setTypeface(getInputDisplayTypeface());
        }

        if(indicatorTv != null){
            indicatorTv.setTypeface(getTypeface());
        }

        if(inputDisplayHint != null){
            inputDisplayHint.setTypeface(getTypeface());
        }

        // A tap anywhere on the input area goes to onTerminalClicked.
        final View inputDisplayArea = findViewById(R.id.inputDisplayArea);
        if(inputDisplayArea != null) {
            inputDisplayArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTerminalClicked();
                }
            });
        }

        return first;
    }

    protected void onTerminalClicked() {
        // For a multiple-mode launcher, a tap outside terminal mode switches to it, and a tap
        // inside terminal mode opens the input method; other launchers just open the input method.
        if(this instanceof IMultipleBridge){
            IMultipleBridge mb = (IMultipleBridge)this;
            if(mb.isInTerminalMode()){
                showInputMethod(true);
            }else{
                mb.switchToTerminal();
            }
        }else{
            showInputMethod(true);
        }
    }

    protected Typeface getInputDisplayTypeface() {
        return getTypeface();
    }

    private String getScript(int id, String executable) {
        try {
            return "pipe://id=" + id + "/exe=" + URLEncoder.encode(executable, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    protected boolean shouldDisplayInitText() {
        return true;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Subscribe
    public void restartDisplayEvent(RestartDisplayEvent event){
        // The display is reset to the event's style before the event text is typed; the empty
        // runnable means nothing follows the typing.
        if(displayView != null)displayView.reset(event.getIdeStyle());
        displayInitText(event.getText(), new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    protected boolean shouldDisplayOnEmpty() {
        return true;
    }

    @Subscribe
    public void restartTypingInitText(RestartInitTextEvent event){
        // Results, display and pending input are wiped first, so the init text is retyped onto an
        // empty screen.
        clear();
        displayInitText(event.getText(), new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    protected void displayInitText(String text, Runnable postDisplay){
        // Empty text still runs postDisplay, 100 ms later on the current thread's looper, so
        // callers get their callback either way.
        if(text.isEmpty()){
            new Handler().postDelayed(postDisplay, 100);
        }else {
            if(isHomeAlive){
                displayInitTextWithHead(ADMIN_SS_INIT_DISPLAY, text, postDisplay);
            }else {
                displayInitTextWithHead("", text, postDisplay);
            }
        }
    }

    private static final String ADMIN_SS_INIT_DISPLAY = "admin.ss.init.display";

    /**
     * postDisplay runs once: after typing finishes when text is shown, or at once when
     * shouldDisplayInitText is false or the text is empty.
     */
    private void displayInitTextWithHead(String head, String text, final Runnable postDisplay) {
        if(shouldDisplayInitText()) {
            if (displayView != null) {
                // The display is cleared only when init text display is enabled.
                displayView.clear(true);
            }

            if (!text.isEmpty()) {
                PRI pri = null;
                // A non-empty head wraps the text in a PRI and types its string form; an empty
                // head types the raw text.
                if(!head.isEmpty()) {
                    pri = new PRI(head, text);
                }else{
                    pri = null;
                }

                input(pri == null ? text : pri.toString(), new OnMessageDisplayedCallback() {
                    @Override
                    public void onMessageDisplayed() {
                        if (postDisplay != null)
                            postDisplay.run();
                    }
                });
                // Returning here keeps the fallthrough below from running postDisplay a second
                // time before typing has finished.
                return;

            }
        }
        if (postDisplay != null) {
            postDisplay.run();
        }
    }

    /**
     * Both template getters read configuration and can be overridden; doCreate calls them once.
     */
    protected String getConsoleOutputString(){
        return configurations.getConsoleOutput();
    }

    protected String getExecutingString() {
        return configurations.getExecutingString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cursor stops ticking while paused, and onResume starts it again if the cursor is
        // enabled.
        stopTicking();
        Logger.d("DefaultLauncher", "hide input on pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        startTicking();
    }

    @Override
    protected void doPostResume(boolean firstTime) {
        // The keyboard is never shown on the first resume; later resumes show it only when
        // configuration asks for it.
        if(!firstTime && configurations.showKeyboardOnResume()){
            Logger.d("DefaultLauncher", "show input on resume");
            showInputMethodOnResume();
        }
    }

    /**
     * Ids of the default pipes aliased in the full results mode.
     */
    protected int[] getDefaultPluginsInFolder() {
        return new int[]{10, 19, 77, 59, 78};
    }

    @Override
    protected void addAlias() {
        // A boolean resource picks the mode: simple results alias only pipes 10 and 19 and skip
        // both the folder alias and super.addAlias.
        boolean useSimpleResults = that.getResources().getBoolean(R.bool.use_simple_results);

        if (useSimpleResults){
            addAliasById(10);
            addAliasById(19);
        }else {
            for (int id : getDefaultPluginsInFolder()) {
                addAliasById(id);
            }

            //adding camera <aris preference icon>
            Pipe camera = mPipeManager.getDefaultPipeById(78);
            // The default pipe 78 is given a fixed folder path and display name before being added
            // as its own alias, beside the alias made from its id in the loop above.
            camera.setExecutable("/storage/emulated/0/DCIM/Camera");
            camera.setDisplayName("/Camera");

            addAlias(camera);

            super.addAlias();
        }
    }

    @Override
    protected void displayResult(Collection<Pipe> pipes, Instruction instruction, int pos) {
        // A null collection skips the result view, but onResultsDisplayed is still called;
        // instruction must be non-null, and hasContent is true when it is non-empty.
        if(pipes != null) {
            ArrayList<Pipe> pipeList = new ArrayList<>(pipes);
            if (resultView != null) resultView.displayResult(pipeList);
        }

        log("onResultsDisplayed1: " + instruction.isEmpty());
        onResultsDisplayed(!instruction.isEmpty());
    }

    @Override
    public void onNothing() {
        super.onNothing();
        log("onResultsDisplayed0");
        onResultsDisplayed(false);
    }

    /**
     * Auto-input lines and the running index into them; iLog is reset only when the lines change.
     */
    private String[] logs;
    private int iLog = 0;

    @Override
    public void disableAutoTypingEffect() {
        autoInputEnabledTemp = false;
    }

    @Override
    public void enableAutoTypingEffect() {
        autoInputEnabledTemp = true;
    }

    protected void onResultsDisplayed(boolean hasContent) {
        // Both the saved and the runtime flag must be on; hasContent does not change the choice.
        if(!autoInputEnabled || !autoInputEnabledTemp)return;

        // Cycles through the lines, e.g. logs ["a","b"] with iLog 0, 1, 2 types "a", "b", "a".
        input(logs[iLog++ % logs.length]);
    }

    @Override
    protected void animateOnResultsDisplayed() {
    }

    @Override
    protected String getHostPackageName() {
        return "com.ss.a2is";
    }

    @Override
    public void clear() {
        // Views are cleared with false here, while displayInitTextWithHead clears the display with
        // true.
        if(resultView != null)resultView.clear(false);
        if(displayView != null)displayView.clear(false);
        if(mIOHelper !=null){
            mIOHelper.clearInput();
        }
    }

    @Override
    public void clearInput() {
        if(mIOHelper !=null){
            mIOHelper.clearInput();
        }
    }

    @Subscribe
    public void onResultViewChanged(ResultStyleChangeEvent event){
        if(resultView != null){
            resultView.changeResultDisplay(event.getStyle());
        }
    }

    @Subscribe
    public void onUserNameChanged(UserNameChangeEvent event){
        // Passing null makes setIndicator show the user name followed by ":~".
        setIndicator(null);
    }

    @Subscribe
    public void onAutoInputChanged(AutoInputChangedEvent event){
        autoInputEnabled = event.getEnabled();
    }

    @Subscribe
    public void onAutoInputChanged(AutoInputStringChangedEvent event){
        // The index is reset so typing restarts from the first new line instead of an arbitrary
        // position.
        logs = event.getValue().split("\n");
        iLog = 0;
    }

    @Override
    public void onEnter(Pipe pipe, String text) {
        // The echo line is typed before the superclass handles the enter, so it appears ahead of
        // anything that handling prints.
        String line = doConstructOutput(pipe);
        if(!line.isEmpty())input(line);
        super.onEnter(pipe, text);

        // A null pipe, or a pipe that is not id 11 and has no result, schedules empty-result
        // display 200 ms later; nothing is scheduled when shouldDisplayOnEmpty is false.
        if(shouldDisplayOnEmpty() && (pipe == null || (pipe.getId() != 11 && !pipe.hasResult()))){
            doDelay(new Runnable() {
                @Override
                public void run() {
                    displayResultsOnEmpty();
                }
            }, 200);
        }

        reportExecuting(pipe, text);
    }

    /**
     * Picks an analytics label: "NULL" for no pipe, "BP_NULL" for no base pipe, "alias_" plus the
     * target class for an alias that resolves, otherwise the base pipe's simple class name.
     */
    private void reportExecuting(Pipe pipe, String input) {
        String pipeClassName = "NULL";

        if (pipe != null) {
            BasePipe basePipe = pipe.getBasePipe();
            if (basePipe == null) {
                pipeClassName = "BP_NULL";
            } else if(pipe.getId() == AliasPipe.ID){
                // From here on, pipe refers to the alias target, so IEnter receives the target's
                // id; an alias that resolves to null skips the IEnter call.
                pipe = ScriptExecutor.convert(getPipeManager(), pipe.getExecutable());
                if(pipe == null || pipe.getBasePipe() == null){
                    pipeClassName = basePipe.getClass().getSimpleName();
                }else{
                    pipeClassName = "alias_" + pipe.getBasePipe().getClass().getSimpleName();
                }
            }else{
                pipeClassName = basePipe.getClass().getSimpleName();
            }
            if(that instanceof IEnter && pipe != null){
                ((IEnter)that).onEnter(pipe.getId());
            }
        }

        // "Pipe" is removed from the label, e.g. a class named FooPipe is reported as "Foo".
        Analystics.report(that, "exe_", input, pipeClassName.replace("Pipe", ""));
    }

    @Override
    public void input(String input, OnMessageDisplayedCallback callback) {
        if(callback == null){
            PRI pri = PRI.parse(input);
            if(pri != null && !"http".equals(pri.head) && !"https".equals(pri.head)){
                super.input(input, null);
            }else {
                super.input(input, null);
            }
        }else {
            super.input(input, callback);
        }
    }

    @Override
    protected IPipesLoader providePipesLoader() {
        return new ArisPipesLoader();
    }

    protected String doConstructOutput(Pipe pipe) {
        return constructOutput(pipe);
    }

    /**
     * Recursively walks the previous-pipe chain, so chaining A into B gives prefix + text(A) + "
     * -> " + text(B); a null pipe, the "$#clear" executable or an empty template gives an empty
     * string.
     */
    private String constructOutput(Pipe pipe) {
        if (pipe == null) return "";
        if ("$#clear".equals(pipe.getExecutable())) return "";
        if (executingString.isEmpty()) return "";

        // getPrevious must return a non-null holder; only its content may be null.
        Pipe pre = pipe.getPrevious().get();

        if (pre != null) {
            if (executingString.isEmpty()) return "";
            String left = constructOutput(pre);
            return left + " -> " + getExecutingString(pipe);
        } else {
            if (executingString.isEmpty()) return "";
            return getConsoleOutput() + getExecutingString(pipe);
        }
    }

    private String getConsoleOutput() {
        return formatOutput(consoleOutput);
    }

    private String formatOutput(String in){
        // $t becomes the time with seconds and $T the date and time.
        return in.replace("$t", TimeUtil.getTimeWithSecond()).replace("$T", TimeUtil.getDateTime());
    }

    /**
     * Fills the template: $s is the full executable, $p its first comma-separated part, $c the
     * second part or the whole executable if there is none, and $n the display name.
     */
    private String getExecutingString(Pipe pipe){
        String executable = pipe.getExecutable();
        String[] member;
        if(executable.contains(",")){
            member = executable.split(",");
        }else{
            member = new String[]{executable};
        }

        // E.g. executable "x.y,Main" with template "run $p/$c" gives "run x.y/Main".
        String out = executingString.replace("$s", executable).replace("$t", TimeUtil.getTimeWithSecond()).replace("$T", TimeUtil.getDateTime()).replace("$p", member[0]).replace("$n", pipe.getDisplayName());
        if(executingString.contains("$c")){
            out = member.length > 1 ? out.replace("$c", member[1]) : out.replace("$c", executable);
        }
        return out;
    }

    @Override
    public void startTicking() {
        // The cursor starts only when enabled in configuration, while stopTicking stops it
        // unconditionally.
        if(configurations.isCursorEnabled()) {
            if (inputView != null) inputView.startTicking();
        }
    }

    @Override
    public void stopTicking() {
        if(inputView != null) inputView.stopTicking();
    }

    @Override
    protected IInputView provideInputView() {
        // Uses the views found in doCreate; called before doCreate, both would still be null.
        return new InputView(inputDisplay, indicatorTv, provideConsole());
    }

    @Override
    protected IResultView provideResultView() {
        return new DefaultResultView();
    }

    /**
     * 0 selects the built-in keyboard and 1 the system input method; it is not updated when a
     * hardware keyboard forces the system helper.
     */
    private int ioMethod = 0;

    private IOHelper provideIOHelper(int ioMethod){
        if(isHardKeyboard()){
            return new InputMethodIOHelper();
        }
        this.ioMethod = ioMethod;
        if(ioMethod == 0){
            return new KeyboardIOHelper();
        }else{
            return new InputMethodIOHelper();
        }
    }

    @Override
    protected IOHelper provideIOHelper() {
        // Only IKeyboardV26 launchers use the configured method, falling back to the locale
        // default; all others get the built-in keyboard.
        if(this instanceof IKeyboardV26) {
            return provideIOHelper(configurations.getInputMethod(getDefaultInputMethod()));
        }else {
            return new KeyboardIOHelper();
        }
    }

    public int getDefaultInputMethod(){
        //languages listed in the remote config default to the built-in keyboard (0), others to the system one (1)
        String language = Locale.getDefault().toString();
        RemoteConfig config = new RemoteConfig();
        String value = config.getString(RemoteConfig.Companion.getKEYBOARD_AS_DEFAULT_LANGS());
        // Entries are separated by ";" and matched as substrings of the locale string, e.g. "zh"
        // matches "zh_CN"; each call also sends an analytics report.
        String[] LANGS = value.split(";");

        Analystics.report(that, "io_default_" + language);
        log("language: " + language + ", LANGS = " + value);

        for (String l : LANGS) {
            if (language.contains(l)) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void setIndicator(String text) {
        String userName = configurations.getUserName();
        if (text == null) {
            // Unlike the other view uses, indicatorTv is not null-checked here, so it must have
            // been found in doCreate.
            indicatorTv.setText(userName + ":~");
        } else {
            indicatorTv.setText(userName + ":" + text);
        }
    }

    @Override
    public View getLongClickableView() {
        return findViewById(R.id.touchView);
    }

    public void switchInputMethod(){
        // Toggles between the two methods: 0 becomes 1 and 1 becomes 0.
        setInputMethod((ioMethod+1)%2);
    }

    public void setInputMethod(int method){
        if(mIOHelper != null) {
            // The old helper is destroyed before the new one is built, so two helpers are never
            // connected at once.
            mIOHelper.destroy();
        }

        mIOHelper = provideIOHelper(method);
        if(mIOHelper != null){
            Logger.d("KeyboardIOHelper", "connect on change");
            // Connects with the landscape resource flag, then applies configuration, shows the
            // input and signals readiness, in that order.
            mIOHelper.connect(that, provideInputResultViewParent(), that.getResources().getBoolean(R.bool.landscape), inputView, mConsoleHelper);
            configIOHelper();
        }
        showInputMethod(true);

        onInputMethodReady();
    }

    /**
     * This setter and the keyboard setters after it take effect only while the built-in keyboard
     * helper is active; with the system input method they do nothing.
     */
    public void setKeyboardSoundEffectEnabled(boolean enabled){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setKeyboardSoundEffectEnabled(enabled);
        }
    }

    public void setKeyboardVibrate(int level){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setKeyboardVibrate(level);
        }
    }

    public void setKeyboardHeight(int level){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setLayout(level);
        }
    }

    public void displaySymbols(boolean display){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).displaySymbols(display);
        }
    }

    public void setKeyboardButtonColor(int color){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setButtonColor(color);
        }
    }

    public void setKeyboardBackground(int color){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setBackgroundColor(color);
        }
    }

    public void setKeyboardTextColor(int color){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setTextColor(color);
        }
    }

    public void setKeyboardStyle(int style){
        if(mIOHelper instanceof KeyboardIOHelper) {
            ((KeyboardIOHelper) mIOHelper).setKeyboardStyle(style);
        }
    }

    @Override
    public void setTextSize(int size) {
        super.setTextSize(size);
        if(inputDisplayHint != null){
            inputDisplayHint.setTextSize(size);
        }
    }

    @Override
    protected boolean onBackKeyPressed(){
        // With the built-in keyboard, back hides it and returns whether it was hidden; that must
        // implement IAdvertising or the cast fails.
        if(mIOHelper instanceof KeyboardIOHelper){
            boolean hide = hideInputMethod(true);
            if(hide && ((IAdvertising) that).isAdAvailable()){
                Toast.makeText(that, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            }
            return hide;
        }else {
            return super.onBackKeyPressed();
        }
    }

    @Override
    public boolean isInputMethodShowing() {
        // mIOHelper must already exist; there is no null check here.
        return mIOHelper.isShowing();
    }

    @Override
    public void setInputType(DeviceConsole.InputType type) {
        mIOHelper.setInputType(type);
    }

    protected TextView inputDisplay, indicatorTv;
    protected TextView inputDisplayHint;

    @Override
    public ArrayList<InstantEntity> getInstantRunnable() {
        ArrayList<InstantEntity> entities = new ArrayList<>();

        if(mPipeManager != null) {
            Collection<BasePipe> pipes = mPipeManager.getAllPipes();
            for (BasePipe basePipe : pipes) {
                if(basePipe instanceof InstantRunnable){
                    for(Pipe pipe : ((InstantRunnable) basePipe).getInstantRunnables()){
                        InstantEntity entity = pipe.toInstantRun();
                        if(entity != null){
                            entities.add(entity);
                        }
                    }
                }
            }
        }
        return entities;
    }

    @Override
    public void updateInstantRuns() {
        // Refreshes the pipe with id 5; getBasePipeById must not return null.
        BasePipe pipe = mPipeManager.getBasePipeById(5);
        pipe.refresh();
    }

    @Override
    protected Map<String, BerrisIcon> getIconMap() {
        // Keys take the form "id=N" and map pipe ids to drawable icons.
        Map<String, BerrisIcon> map = new HashMap<>();
        map.put("id=2", new BerrisIcon(R.drawable.ic_p_add, false));
        map.put("id=13", new BerrisIcon(R.drawable.ic_uninstall, false));
        map.put("id=12", new BerrisIcon(R.drawable.ic_p_info, false));
        map.put("id=28", new BerrisIcon(R.drawable.ic_close_large, false));
        return map;
    }

    protected boolean isHardKeyboard() {
        Configuration config = that.getResources().getConfiguration();
        // A hardware keyboard is inferred from the navigation type, not from the keyboard
        // configuration.
        return (config.navigation == Configuration.NAVIGATION_DPAD ||
                config.navigation == Configuration.NAVIGATION_TRACKBALL) ||
                config.navigation == Configuration.NAVIGATION_WHEEL;
    }

    protected void showInputMethodOnResume() {
        long delay = 0;
        // The system input method is shown after 500 ms; the built-in keyboard is still posted,
        // but with no delay.
        if(mIOHelper instanceof InputMethodIOHelper){
            delay = 500;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod(true);
            }
        }, delay);
    }
}
