package com.ss.aris.open.pipes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.TreeSet;

import indi.shinado.piping.config.InternalConfigs;

/**
 * A pipe: a source of items (Pipe) that are searched by typed text, executed, and chained (a->b):
 * the previous item's output is the input of the next one.
 */
public abstract class BasePipe {

    public interface OutputCallback {
        void onOutput(String output);
    }

    /** an output that fills a ${...} placeholder of a display */
    public interface DisplayOutputCallback extends OutputCallback {
    }

    /** the items found for a typed segment (null or empty: none) and the instruction they were found by */
    public interface SearchResultCallback {
        void onSearchResult(TreeSet<Pipe> results, Instruction instruction);
    }

    /** a pipe has loaded its items; total is the number the manager passed to load() */
    public interface OnItemsLoadedListener {
        void onItemsLoaded(BasePipe pipe, int total);
    }

    protected int id;
    protected Context context;
    protected Console console;
    protected AbsIconPackManager ipManager;
    protected InternalConfigs configurations;
    private IPipeManager pipeManager;

    public BasePipe(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setContext(Context context, String packageName) {
        this.context = context;
        configurations = new InternalConfigs(context, packageName);
    }

    public Context getContext() {
        return context;
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    public Console getConsole() {
        return console;
    }

    public void setPipeManager(IPipeManager pipeManager) {
        this.pipeManager = pipeManager;
    }

    public IPipeManager getPipeManager() {
        return pipeManager;
    }

    public void setIpManager(AbsIconPackManager ipManager) {
        this.ipManager = ipManager;
    }

    /** loads the items; calls listener.onItemsLoaded(this, total) when done */
    public abstract void load(AbsTranslator translator, OnItemsLoadedListener listener, int total);

    /** finds the items for one typed segment (body and params), after previous in a chain (null if first) */
    public abstract void search(String input, int reference, Pipe previous, SearchResultCallback callback);

    /** searches the last segment of input ("a->b" or "a>": what follows the last '>') */
    public void doSearch(String input, int reference, Pipe previous, SearchResultCallback callback) {
        search(input.substring(input.lastIndexOf('>') + 1).trim(), reference, previous, callback);
    }

    /** the item whose executable is value (scripts pipe://id=N/exe=value address it), null if none */
    public abstract Pipe getByValue(String value);

    /** the item representing the pipe itself (e.g. in the folder), null if none */
    public Pipe getDefaultPipe() {
        return null;
    }

    /** the output of the item when it starts a chain */
    public abstract void getOutput(Pipe pipe, OutputCallback callback);

    /** the item fed with the previous pipe's output */
    public abstract void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    protected abstract void execute(Pipe pipe);

    /** reloads the items */
    public void refresh() {
    }

    public void onDestroy() {
    }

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
        return d != null ? d : getDefaultIcon(pipe);
    }

    /** the item's own icon (no icon pack) */
    public Drawable getDefaultIcon(Pipe pipe) {
        int res = context == null ? 0 : resolveDefaultIcon(pipe);
        return res != 0 ? ContextCompat.getDrawable(context, res) : null;
    }

    protected int resolveDefaultIcon(Pipe pipe) {
        return 0;
    }
}
