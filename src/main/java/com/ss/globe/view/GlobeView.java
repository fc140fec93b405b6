/*
 * Draws an orthographic wire-frame globe: an outline circle, parallels as horizontal chords and
 * meridians as ellipses, then dots for the fixed points on the visible side. start turns angle
 * from 0 to 360 degrees every 20 seconds, linearly and forever, and invalidates on each frame.
 * Both the meridians and the dots are shifted by that angle. The theme colour paints the dots at
 * full strength and the lines at alpha 120. Detaching the view cancels the animation.
 */
package com.ss.globe.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

/**
 * A wire-frame globe turning about its axis, with a few tracked points on it
 */
public class GlobeView extends View {

    private static final int MERIDIANS = 12, PARALLELS = 8;
    // tracked points: latitude, longitude (degrees)
    private static final float[][] POINTS = {{40, -74}, {51, 0}, {35, 139}, {-33, 151}, {55, 37}, {-23, -46}, {1, 103}};

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.parseColor("#09A3C3");
    private float angle = 0;
    private ValueAnimator animator;

    public GlobeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is 90% of half the smaller side. For example, a 400x300 view gives 300 / 2 *
        // 0.9 = 135.
        float r = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        line.setColor(ColorUtils.setAlphaComponent(color, 120));
        canvas.drawCircle(cx, cy, r, line);
        // parallels: horizontal chords
        for (int i = 1; i < PARALLELS; i++) {
            // i runs from 1 to 7, giving latitudes from -67.5 to 67.5 degrees in steps of 22.5.
            // The poles are skipped because their chords would have zero length.
            double lat = Math.PI * i / PARALLELS - Math.PI / 2;
            // The chord's half-width is r·cos(lat), so at lat 0 it spans the full diameter.
            float y = cy - (float) (r * Math.sin(lat)), half = (float) (r * Math.cos(lat));
            canvas.drawLine(cx - half, y, cx + half, y, line);
        }
        // meridians: ellipses whose width follows the turn
        for (int i = 0; i < MERIDIANS; i++) {
            // The 12 meridians are spaced 15 degrees apart over half a turn, because each ellipse
            // also draws the meridian opposite it.
            double lon = Math.toRadians(angle) + Math.PI * i / MERIDIANS;
            // abs is needed because sin goes negative. At lon 0 the ellipse collapses to a
            // vertical line, and at 90 degrees it matches the outline.
            float rx = (float) Math.abs(r * Math.sin(lon));
            canvas.drawOval(cx - rx, cy - r, cx + rx, cy + r, line);
        }
        dot.setColor(color);
        for (float[] p : POINTS) {
            double lat = Math.toRadians(p[0]), lon = Math.toRadians(p[1] + angle);
            // cos(lat)·cos(lon) is the point's depth toward the viewer. A negative value puts the
            // point on the far side.
            if (Math.cos(lat) * Math.cos(lon) < 0) continue; // behind the globe
            float x = cx + (float) (r * Math.cos(lat) * Math.sin(lon));
            float y = cy - (float) (r * Math.sin(lat));
            canvas.drawCircle(x, y, r / 30, dot);
        }
    }

    public void start() {
        // Cancelling first means a repeated start never leaves two animators writing angle.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0, 360).setDuration(20000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setThemeColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) animator.cancel();
    }
}
