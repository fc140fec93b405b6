/*
 * A folder item laid out in code as a vertical, horizontally centred column. It holds a fixed 40dp
 * square icon scaled to fit, over a single-line centred label as wide as the item. The two views
 * are public so callers such as Pipe.displayIcon fill them directly.
 */
package com.ss.aris.open.icons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of a folder: icon above a one-line label.
 */
public class FolderItemLayout extends LinearLayout {
    public final ImageView iconView;
    public final TextView labelView;

    public FolderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 40dp to pixels; at density 2.0 that is 80 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(size, size));
        labelView = new TextView(context);
        labelView.setSingleLine();
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
