/*
 * Subclass of the com.ss.terminal2 layout that records the typeface given to setTypeface before
 * passing it on, so getTypeface can return it.
 */
package com.ss.arison.plugins.imp.terminal2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/** The "/sys/process" screen (com.ss.terminal2's) with its typeface readable too. */
public class LayoutTerminal2Layout extends com.ss.terminal2.LayoutTerminal2Layout {
    /**
     * Null until setTypeface is first called.
     */
    private Typeface typeface;

    public LayoutTerminal2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        super.setTypeface(typeface);
    }
}
