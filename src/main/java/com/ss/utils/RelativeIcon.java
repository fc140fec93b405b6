package com.ss.utils;

import android.graphics.Bitmap;

// An image placed on another one at fractions of the base's width/height: left, top, and its width
public class RelativeIcon {

    public final Bitmap bitmap;
    public final float left;
    public final float top;
    public final float width;

    public RelativeIcon(Bitmap bitmap, float left, float top, float width) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
        this.width = width;
    }
}
