/*
 * Base for action pipes whose display name is empty and whose search returns null for every
 * instruction; subclasses only pass a request code.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

public abstract class GhostActionPipe extends SimpleActionPipe {

    public GhostActionPipe(int requestCode) {
        super(requestCode);
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public Pipe search(Instruction instruction) {
        return null;
    }
}
