package com.ss.aris.open.pipes.impl.interfaces;

import android.view.View;
import android.view.ViewGroup;

/** A pipe that shows itself as a view (a widget in the display), for the given script. */
public interface Viewable {
    View getView(ViewGroup parent, String script);
}
