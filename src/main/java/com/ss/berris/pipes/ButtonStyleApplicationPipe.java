package com.ss.berris.pipes;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

/** The apps for the letter buttons of the button-style search: tells which letters start an app's name. */
public class ButtonStyleApplicationPipe extends ApplicationPipe {

    public ButtonStyleApplicationPipe(int id) {
        super(id);
    }

    /** Whether an app's name starts with [letter] (a-z; "?" for a name starting otherwise). */
    public boolean has(String letter) {
        return has(getAll(), letter);
    }

    static boolean has(List<Pipe> items, String letter) {
        char l = letter.charAt(0);
        for (Pipe p : items) {
            String name = p.getSearchableName() != null && p.getSearchableName().names.length > 0
                    ? p.getSearchableName().names[0] : p.getDisplayName();
            if (name == null || name.isEmpty()) continue;
            char c = Character.toLowerCase(name.charAt(0));
            if (l == '?' ? c < 'a' || c > 'z' : c == l) return true;
        }
        return false;
    }
}
