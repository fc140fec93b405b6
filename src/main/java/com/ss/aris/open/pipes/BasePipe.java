package com.ss.aris.open.pipes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * The part of a pipe that its items (Pipe) rely on: id, context, console, icons and the execution of a chain.
 */
public abstract class BasePipe {

    public interface OutputCallback {
        void onOutput(String output);
    }

    /** an output that fills a ${...} placeholder of a display */
    public interface DisplayOutputCallback extends OutputCallback {
    }

    protected int id;
    protected Context context;
    protected Console console;
    protected AbsIconPackManager ipManager;

    public BasePipe(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setContext(Context context, String packageName) {
        this.context = context;
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    public Console getConsole() {
        return console;
    }

    public void setIpManager(AbsIconPackManager ipManager) {
        this.ipManager = ipManager;
    }

    /** the output of the item when it starts a chain */
    public abstract void getOutput(Pipe pipe, OutputCallback callback);

    /** the item fed with the previous pipe's output */
    public abstract void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    protected abstract void execute(Pipe pipe);

    /**
     * Runs the chain ending with pipe: alone it executes (or gives its output to the callback);
     * after a previous pipe it accepts that one's output, and its own output goes to the callback or the console.
     */
    public void startExecution(final Pipe pipe, OutputCallback callback) {
        final Pipe pre = pipe.getPrevious().get();
        if (pre == null) {
            if (callback == null) execute(pipe);
            else getOutput(pipe, callback);
            return;
        }
        final OutputCallback out = callback != null ? callback : output -> {
            if (console != null) console.input(output);
        };
        pre.startExecution(output -> acceptInput(pipe, output, pipe.getPrevious(), out));
    }

    /** the icon pack's icon for the item, else its default icon */
    public Drawable getIcon(Pipe pipe) {
        Drawable d = ipManager == null ? null : ipManager.getIcon(pipe);
        int res = d != null || context == null ? 0 : resolveDefaultIcon(pipe);
        return res != 0 ? ContextCompat.getDrawable(context, res) : d;
    }

    protected int resolveDefaultIcon(Pipe pipe) {
        return 0;
    }
}
