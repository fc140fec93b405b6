/*
 * Copies the parameters of a parsed PRI notification line into final fields, together with a
 * timestamp supplied by the caller.
 */
package com.ss.arison.display;

import com.ss.aris.open.pipes.pri.PRI;

/** A notification line of the display ("com.ss.feed://exe=../name=../title=../content=..[/action=..]"). */
class NotificationHelpItem {
    final String name, title, content, action;
    final long timestamp;

    NotificationHelpItem(PRI pri, long timestamp) {
        this.name = orEmpty(pri.getParameter("name"));
        this.title = orEmpty(pri.getParameter("title"));
        this.content = orEmpty(pri.getParameter("content"));
        // Unlike the other three, action is kept as returned, so it is null when the line has no
        // action part.
        this.action = pri.getParameter("action");
        this.timestamp = timestamp;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
