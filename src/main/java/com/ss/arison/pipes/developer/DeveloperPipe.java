/*
 * Provides a developer-mode command. Searching for the exact script "dddddvlp" yields a single
 * DEVELOPER pipe, which is created in load. Executing that pipe turns on the developer flag in
 * configurations and prints to the console the display names of every registered pipe that extends
 * AbsDeveloperPipe. The pipe ignores piped input, resolves no values by name, and getHelp returns
 * a help page address.
 */
package com.ss.arison.pipes.developer;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.Pipe.PreviousPipes;
import com.ss.aris.open.pipes.impl.interfaces.Helpable;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.List;
import java.util.TreeSet;

public class DeveloperPipe extends BasePipe implements Helpable {

    /**
     * The only search result this pipe offers; it is assigned in load, so it is null until load
     * has run.
     */
    private Pipe dfp;

    public DeveloperPipe(int id) {
        super(id);
    }

    @Override
    public void search(String script, int reference, Pipe previous, SearchResultCallback callback) {
        // The match is exact and case-sensitive; any other script reports a null result set rather
        // than an empty one.
        if (script.equals("dddddvlp")) {
            TreeSet<Pipe> set = new TreeSet<>();
            set.add(dfp);
            callback.onSearchResult(set, new Instruction(script));
        } else callback.onSearchResult(null, new Instruction(script));
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput("developer");
    }

    @Override
    protected void execute(Pipe pipe) {
        configurations.setDeveloper(true);

        // Filtering by type lists only pipes that extend AbsDeveloperPipe, such as EndWithPipe and
        // StartWithPipe, one display name per line.
        List<BasePipe> arisPipes = getPipeManager().getAllPipes();

        StringBuilder builder = new StringBuilder();
        for (BasePipe basePipe: arisPipes){
            if (basePipe instanceof AbsDeveloperPipe)
                builder.append(((AbsDeveloperPipe) basePipe).getDisplayName()).append("\n");
        }

        getConsole().input("You are now a developer. Plugins available:\n" + builder.toString() + "\nFor more information, please use dddddvlp->help");

    }

    @Override
    public void acceptInput(Pipe pipe, String previousResult, PreviousPipes executedPipes, OutputCallback callback) {

    }

    @Override
    public Pipe getByValue(String value) {
        return null;
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener
            onItemsLoadedListener, int id) {
        // Pairs the entry with this pipe's id and, on the next line, with this instance, so
        // executing it reaches execute here.
        dfp = new Pipe(getId(), "DEVELOPER");
        dfp.setBasePipe(this);

        onItemsLoadedListener.onItemsLoaded(this, id);
    }

    @Override
    public String getHelp() {
        return "https://help.launcher.example/di-qi-zhang-ff1a-kai-fa-zhe-mo-shi.html";
    }
}
