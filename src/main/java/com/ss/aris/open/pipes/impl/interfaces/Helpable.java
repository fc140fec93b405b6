package com.ss.aris.open.pipes.impl.interfaces;

/** A pipe with a help page. */
public interface Helpable {
    /** the help page's url */
    String getHelp();
}
