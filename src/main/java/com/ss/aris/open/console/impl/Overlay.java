package com.ss.aris.open.console.impl;

import android.view.View;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A view a pipe displays over the console (e.g. a conversation), found again by its pipe.
 */
public class Overlay {

    public interface IDisplayable {
        View getView();
    }

    public final View view;
    public final Pipe pipe;
    public final AdvanceConsole.ViewEventCallback callback;

    public Overlay(View view, Pipe pipe, AdvanceConsole.ViewEventCallback callback) {
        this.view = view;
        this.pipe = pipe;
        this.callback = callback;
    }

    public void bringToFront() {
        view.bringToFront();
        if (view.getParent() instanceof View) ((View) view.getParent()).invalidate();
        if (callback != null) callback.onFocusChange(true);
    }
}
