/*
 * Contract of the view that lists the console's search results. It is set up with the console, its
 * helper and a root view, then given result lists, styled by typeface, size and colour, cleared,
 * and asked for the view shown for a pipe or an alias id.
 */
package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

/**
 * Shows the search results of the console.
 */
public interface IResultView {
    void setup(Context context, Console console, IConsoleHelper consoleHelper, ViewGroup rootView);

    void displayResult(List<Pipe> results);

    void setTypeface(Typeface typeface);

    void setTextSize(int size);

    void setTextColor(ITextureAris.ColorType type, int color);

    View findViewByAliasId(int aliasId);

    View findViewByPipe(Pipe pipe);

    void clear(boolean bySelect);

    void changeResultDisplay(int style);
}
