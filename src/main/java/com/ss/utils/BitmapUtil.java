/*
 * Bitmap helpers that each return a new ARGB_8888 bitmap. crop cuts out a region and scales it,
 * optionally rounding the corners through a shader. drawBitmapOverlays works on a copy of the base
 * and paints RelativeIcon images at positions given as fractions of its size.
 */
package com.ss.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtil {

    /**
     * Cuts the largest part of src with the ratio width:height, placed at xPercent/yPercent (0..1)
     * of the spare room, scales it to width x height and rounds its corners by radius px.
     */
    public static Bitmap crop(Bitmap src, int width, int height, float xPercent, float yPercent, int radius) {
        float ratio = (float) width / height;
        int cw = src.getWidth(), ch = src.getHeight();
        // Trims whichever side is too long for the target ratio. For example, a 1000x500 source
        // with a 300x300 target has ratio 1, so cw becomes 500 and ch stays 500.
        if ((float) cw / ch > ratio) cw = Math.round(ch * ratio);
        else ch = Math.round(cw / ratio);
        // The spare room is shared out by the percentages. In the example above, xPercent 0.5
        // gives x = (1000 - 500) * 0.5 = 250.
        int x = Math.round((src.getWidth() - cw) * xPercent);
        int y = Math.round((src.getHeight() - ch) * yPercent);

        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect from = new Rect(x, y, x + cw, y + ch);
        RectF to = new RectF(0, 0, width, height);
        // A radius of zero or less draws square corners.
        if (radius <= 0) {
            canvas.drawBitmap(src, from, to, paint);
        } else {
            // The crop is first scaled into an intermediate bitmap the size of the output. That
            // bitmap then fills the rounded rectangle as a shader, which lines up pixel for pixel
            // because both are width x height.
            Bitmap part = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(part).drawBitmap(src, from, to, paint);
            paint.setShader(new BitmapShader(part, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(to, radius, radius, paint);
        }
        return out;
    }

    // a copy of base with each icon drawn over it
    public static Bitmap drawBitmapOverlays(Bitmap base, RelativeIcon... icons) {
        Bitmap out = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (RelativeIcon icon : icons) {
            float left = out.getWidth() * icon.left, top = out.getHeight() * icon.top;
            float w = out.getWidth() * icon.width;
            // The height keeps the icon's aspect ratio. For example, a base 1000 wide with
            // icon.width 0.2 gives w = 200, and a 50x25 icon then becomes 100 tall.
            float h = w * icon.bitmap.getHeight() / icon.bitmap.getWidth();
            // A null source rectangle draws the whole icon.
            canvas.drawBitmap(icon.bitmap, null, new RectF(left, top, left + w, top + h), paint);
        }
        return out;
    }
}
