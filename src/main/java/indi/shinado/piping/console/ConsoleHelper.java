package indi.shinado.piping.console;

import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptConvertor;

import java.util.TreeSet;

import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.pipes.core.AbsPipeManager;

/**
 * Between the input and the pipes: every change of the typed line is searched and its results shown
 * (onNothing when there are none, the folder on an empty line); Enter runs the best result, a tapped
 * result runs itself; a long-pressed result becomes the start of a chain ("name->" + what is typed next).
 */
public class ConsoleHelper implements IConsoleHelper, IOHelper.InputReceiver {
    private final DefaultLauncher launcher;
    private final AbsPipeManager pipeManager;
    private String input = "";
    private Pipe best, selected;
    private SingleLineInputCallback singleLine;
    private boolean once, muted;

    ConsoleHelper(DefaultLauncher launcher, AbsPipeManager pipeManager) {
        this.launcher = launcher;
        this.pipeManager = pipeManager;
    }

    public String getInput() {
        return input;
    }

    @Override
    public void onInput(String text) {
        if (muted) return;
        input = text == null ? "" : text;
        if (singleLine != null || !pipeManager.isReady()) return;
        if (selected != null) {
            if (launcher.inputView != null) launcher.inputView.setInput(selected.getDisplayName() + ScriptConvertor.PIPE + input);
            show(pipeManager.searchSegment(input, 1, selected), new Instruction(input), 1);
        } else if (input.trim().isEmpty()) {
            best = null;
            pipeManager.start();
        } else {
            final int pos = input.split(ScriptConvertor.PIPE, -1).length - 1;
            pipeManager.search(input, (results, instruction) -> show(results, instruction, pos));
        }
    }

    private void show(TreeSet<Pipe> results, Instruction instruction, int pos) {
        best = null;
        if (results == null || results.isEmpty()) {
            launcher.onNothing();
            return;
        }
        for (Pipe p : results) if (p.getDisplayName().equalsIgnoreCase(instruction.body)) best = p;
        if (best == null) best = results.first();
        launcher.displayResult(results, instruction, pos);
    }

    @Override
    public void onEnter() {
        String text = input;
        if (singleLine != null) {
            SingleLineInputCallback callback = singleLine;
            if (once) singleLine = null;
            clearInput();
            callback.onUserInput(text);
        } else if (best != null) {
            execute(best);
        } else if (!text.trim().isEmpty()) {
            launcher.onEnter(null, text);
        }
    }

    /** runs the pipe: the console records the line, then the pipe (its chain) executes */
    @Override
    public boolean execute(Pipe pipe) {
        if (pipe == null) return false;
        launcher.onEnter(pipe, input);
        pipeManager.execute(pipe);
        return true;
    }

    @Override
    public void selectOnLongPress(Pipe pipe) {
        clearInput();
        selected = pipe;
        launcher.onSelected(pipe);
        onInput("");
    }

    /** the next line (every line if !once) goes to the callback instead of the search */
    void waitForSingleLineInput(SingleLineInputCallback callback, boolean once) {
        singleLine = callback;
        this.once = once;
    }

    /** empties the input line without searching it */
    void clearInput() {
        muted = true;
        if (launcher.mIOHelper != null) launcher.mIOHelper.clearInput();
        muted = false;
        reset();
    }

    /** forgets the typed line, its best result and the chain started by a long press */
    public void reset() {
        input = "";
        best = null;
        selected = null;
    }
}
