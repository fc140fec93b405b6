/*
 * Draws a ring centred in the view: a faint full circle as the track, and over it an arc whose
 * sweep is the percentage. A repeating animation can turn the arc's start; its listener updates
 * rotation and invalidates on each frame. Detaching the view cancels the animation.
 */
package com.ss.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

/**
 * A ring whose arc shows a percentage; it can also spin
 */
public class RingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color = Color.parseColor("#09A3C3");
    private int percent = 0;
    private float rotation = 0;
    private ValueAnimator spin;

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side. The stroke is a twelfth of that side but at least 2px,
        // and the oval is inset by half a stroke so the stroke stays inside the square; size 120
        // gives stroke 10 and an oval 110 wide.
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 12);
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke / 2, top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        // The track uses the same colour at alpha 60 of 255.
        paint.setColor(ColorUtils.setAlphaComponent(color, 60));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color);
        // The arc starts at the top (-90°) plus the spin angle; percent 25 sweeps 90°.
        canvas.drawArc(oval, -90 + rotation, 360f * percent / 100f, false, paint);
    }

    public void setPercent(int percent) {
        // Clamping keeps the sweep between 0 and 360 degrees.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setThemeColor(int color) {
        this.color = color;
        invalidate();
    }

    // keeps the arc turning, starting after 'delay' ms
    public void startSpinAnimation(int delay) {
        // Any earlier animator is cancelled first, so only one drives rotation.
        if (spin != null) spin.cancel();
        // Makes one full turn every 3 seconds, linear and repeating without end.
        spin = ValueAnimator.ofFloat(0, 360).setDuration(3000);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setStartDelay(delay);
        spin.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidate();
        });
        spin.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spin != null) spin.cancel();
    }
}
