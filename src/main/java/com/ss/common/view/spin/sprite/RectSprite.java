/*
 * Fills the sprite's draw bounds with a rectangle.
 */
package com.ss.common.view.spin.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class RectSprite extends Sprite {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void drawSelf(Canvas canvas) {
        paint.setColor(getColor());
        // Must come after setColor, because setColor also replaces the paint's alpha with the
        // colour's own.
        paint.setAlpha(getAlpha());
        canvas.drawRect(getDrawBounds(), paint);
    }
}
