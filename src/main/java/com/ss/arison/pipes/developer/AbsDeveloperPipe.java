package com.ss.arison.pipes.developer;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Locale;
import java.util.TreeSet;

/**
 * A developer plugin (listed by dddddvlp): works on the output of the pipe before it (a->plugin param),
 * so in developer mode it is found after "->" only.
 */
public abstract class AbsDeveloperPipe extends SimpleActionPipe {

    public AbsDeveloperPipe(int id) {
        super(id);
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        Instruction instruction = new Instruction(input);
        TreeSet<Pipe> set = new TreeSet<>();
        String body = instruction.body.toLowerCase(Locale.ROOT);
        if (previous != null && configurations.getBoolean("developer", false)
                && getDisplayName().toLowerCase(Locale.ROOT).startsWith(body)) set.add(getDefaultPipe());
        callback.onSearchResult(set, instruction);
    }

    @Override
    protected void doExecute(Pipe rs, OutputCallback callback) {
        callback.onOutput(getDisplayName() + " works on the output of another pipe, e.g. apps->" + getDisplayName() + " com.android");
    }
}
