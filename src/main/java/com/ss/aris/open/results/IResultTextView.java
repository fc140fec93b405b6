package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * One result item. Type tells how it is linked in a chain: input to the next, output of the previous, both, none.
 */
public abstract class IResultTextView {

    public enum Type {
        NONE, INPUT, OUTPUT, BOTH
    }

    protected final Context context;
    protected final ViewGroup parent;

    public IResultTextView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    public abstract void setTypeface(Typeface typeface);

    public abstract void setTextSize(int size);

    public abstract void display(Pipe result, int color, boolean inOrOut, Type type);

    public abstract View getView(ViewGroup root, String category);

    public View getView() {
        return getView(parent, null);
    }
}
