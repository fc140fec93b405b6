/*
 * Builds its single item lazily from getDisplayName. The item's searchable name is the lowercased
 * name and its executable is "$#" plus the name. Search offers it only at the start of a chain,
 * when the typed body is a prefix of the name with spaces removed. Executing it, giving its output
 * and accepting input all end in doExecute. Plain execution sends the output to the console if
 * there is one.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.Locale;
import java.util.TreeSet;

/** A pipe with one item, an action found by its display name (the first word typed). */
public abstract class SimpleActionPipe extends BasePipe {

    /**
     * Cached so every search and load returns the same item.
     */
    private Pipe defaultPipe;

    public SimpleActionPipe(int id) {
        super(id);
    }

    public abstract String getDisplayName();

    protected abstract void doExecute(Pipe rs, OutputCallback callback);

    @Override
    public Pipe getDefaultPipe() {
        if (defaultPipe == null) {
            String name = getDisplayName();
            defaultPipe = new Pipe(id, name, new SearchableName(name.toLowerCase(Locale.ROOT)), "$#" + name);
            defaultPipe.setBasePipe(this);
        }
        return defaultPipe;
    }

    /** the action if the instruction's body starts its name */
    public Pipe search(Instruction instruction) {
        Pipe p = getDefaultPipe();
        String body = instruction.body.toLowerCase(Locale.ROOT);
        // Spaces are dropped from the name but not from the body, because Instruction has already
        // split the body at the first space. An empty body matches nothing.
        return !body.isEmpty() && p.getSearchableName().toString().replace(" ", "").startsWith(body) ? p : null;
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        Instruction instruction = new Instruction(input);
        // After a previous pipe the action is never offered.
        Pipe p = previous == null ? search(instruction) : null;
        TreeSet<Pipe> set = new TreeSet<>();
        if (p != null) set.add(p);
        // The callback always runs, even with an empty set, so the caller is told the search
        // finished.
        callback.onSearchResult(set, instruction);
    }

    /** the action on the value (e.g. a path), pipe://id=N/exe=value */
    @Override
    public Pipe getByValue(String value) {
        // Works on a copy so the cached default keeps its own executable. A null or empty value
        // leaves "$#" plus the name.
        Pipe p = new Pipe(getDefaultPipe());
        if (value != null && !value.isEmpty()) p.setExecutable(value);
        return p;
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        // Builds the default item before reporting this pipe as loaded.
        getDefaultPipe();
        listener.onItemsLoaded(this, total);
    }

    @Override
    protected void execute(Pipe pipe) {
        doExecute(pipe, output -> {
            if (console != null) console.input(output);
        });
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        doExecute(pipe, callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // The previous pipe's output is ignored; doExecute receives only the item and the
        // callback.
        doExecute(pipe, callback);
    }
}
