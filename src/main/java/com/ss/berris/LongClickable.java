package com.ss.berris;

import android.view.View;

/** A launcher offering the view whose long click opens the host's config. */
public interface LongClickable {
    View getLongClickableView();
}
