package com.ss.aris.open.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.pri.PRI;

/**
 * A view the console hosts (widgets, displays): created with the console, asked for its view,
 * then resumed/paused/destroyed with the launcher.
 * A subclass overrides one of the getView methods.
 */
public abstract class BaseArisView {
    protected Context context;
    protected Console console;
    protected boolean hasPaused = false;

    public void onCreate(Context context, Console console) {
        this.context = context;
        this.console = console;
    }

    public View getView(ViewGroup parent) {
        return getView(parent, null);
    }

    /** the view for the script (pipe resource) it was started with */
    public View getView(ViewGroup parent, PRI pri) {
        return getView(parent);
    }

    public void onResume() {
        hasPaused = false;
    }

    public void onPause() {
        hasPaused = true;
    }

    public void onDestroy() {
    }
}
