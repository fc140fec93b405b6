package com.ss.berris.pipes;

import indi.shinado.piping.pipes.impl.search.ContactPipe;

/** The contacts for the letter buttons of the button-style search: tells which letters start a contact's name. */
public class ButtonStyleContactPipe extends ContactPipe {

    public ButtonStyleContactPipe(int id) {
        super(id);
    }

    /** Whether a contact's name starts with [letter] (a-z; "?" for a name starting otherwise). */
    public boolean has(String letter) {
        return ButtonStyleApplicationPipe.has(getAll(), letter);
    }
}
