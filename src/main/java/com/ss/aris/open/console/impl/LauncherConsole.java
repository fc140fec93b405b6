/*
 * Console contract for a launcher: it shows, runs and selects Pipe results, maps a Pipe to its
 * View, and receives input and system-ready notifications.
 */
package com.ss.aris.open.console.impl;

import android.view.View;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

public interface LauncherConsole extends Console {
    /**
     * Varargs, so callers may pass zero, one or several pipes.
     */
    void displayResults(Pipe... pipe);
    void execute(Pipe p);
    void clearResults();

    View findViewByPipe(Pipe p);

    void onEnter(Pipe pipeInput, String userInputText);
    void onNothing();

    void onSystemReady();

    void onSelected(Pipe pipe);
}
