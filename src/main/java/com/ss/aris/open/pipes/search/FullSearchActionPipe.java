package com.ss.aris.open.pipes.search;

import com.ss.aris.open.console.impl.LauncherConsole;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.PipeArray;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.List;
import java.util.TreeSet;

/**
 * An action over a list of items: its starter (the default pipe, found by its name) shows all items;
 * the items are also found by name, and executing one runs the action on it.
 */
public abstract class FullSearchActionPipe extends SearchablePipe {

    public FullSearchActionPipe(int id) {
        super(id);
    }

    protected abstract void doExecute(Pipe pipe, OutputCallback callback);

    protected abstract void doAcceptInput(Pipe pipe, String input, Pipe.PreviousPipes previousPipes, OutputCallback callback);

    /** whether the starter shows the items as results (else it lists them in the console) */
    protected abstract boolean asOutput();

    /** 0: not searched after another pipe (a->this) */
    protected abstract int getAcceptTypeOnConnect();

    /** the starter was executed: shows every item */
    protected void justStart(Pipe pipe) {
        List<Pipe> all = getAll();
        if (asOutput() && console instanceof LauncherConsole) {
            ((LauncherConsole) console).displayResults(all.toArray(new Pipe[0]));
        } else if (console != null) {
            StringBuilder sb = new StringBuilder();
            for (Pipe p : all) sb.append(p.getDisplayName()).append('\n');
            console.input(sb.toString());
        }
    }

    /** the action is done: back to the initial results */
    protected void end() {
        if (getPipeManager() != null) getPipeManager().start();
    }

    private boolean isStarter(Pipe pipe) {
        Pipe starter = getDefaultPipe();
        return starter != null && starter.equals(pipe);
    }

    @Override
    protected TreeSet<Pipe> search(String keyword) {
        TreeSet<Pipe> result = super.search(keyword);
        Pipe starter = getDefaultPipe();
        if (starter != null && AbsTranslator.matches(starter.getSearchableName(), new Instruction(keyword).body)) result.add(starter);
        return result;
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        if (previous != null && getAcceptTypeOnConnect() == 0) callback.onSearchResult(null, new Instruction(input));
        else callback.onSearchResult(input.trim().isEmpty() ? null : search(input.trim()), new Instruction(input));
    }

    @Override
    public Pipe getByValue(String value) {
        Pipe starter = getDefaultPipe();
        return starter != null && starter.getExecutable().equals(value) ? starter : super.getByValue(value);
    }

    @Override
    protected void execute(Pipe pipe) {
        if (isStarter(pipe)) justStart(pipe);
        else doExecute(pipe, output -> {
            if (console != null) console.input(output);
        });
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        if (isStarter(pipe)) {
            PipeArray array = new PipeArray();
            for (Pipe p : getAll()) array.add(p);
            callback.onOutput(array.toString());
        } else doExecute(pipe, callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        doAcceptInput(pipe, input, previous, callback);
    }
}
