package com.ss.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import java.util.Random;

/**
 * A vertical bar whose level rises and falls like an equalizer
 */
public class ProgressVerticalLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private int color = Color.parseColor("#09A3C3");
    /**
     * The level drawn before any animation starts.
     */
    private float level = 0.3f;
    private ValueAnimator animator;

    public ProgressVerticalLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the full view as a faint track, with a solid bar rising from the bottom to height
     * times level.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(ColorUtils.setAlphaComponent(color, 60));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color);
        // The bar's top edge sits at height · (1 - level). For example, a height of 100 and a
        // level of 0.3 fill from 70 to 100.
        canvas.drawRect(0, getHeight() * (1 - level), getWidth(), getHeight(), paint);
    }

    // fills up to a random level after 'delay' ms; with 'repeat' it keeps moving
    public void startAnimation(int delay, boolean repeat) {
        // Any previous animator is cancelled, so only one drives level.
        if (animator != null) animator.cancel();
        // Runs from 0.1 to a target in [0.4, 1.0) over 600 to 1199 ms. Both are drawn once per
        // call, so every repeat reuses the same target and duration.
        animator = ValueAnimator.ofFloat(0.1f, 0.4f + random.nextFloat() * 0.6f).setDuration(600 + random.nextInt(600));
        animator.setStartDelay(delay);
        if (repeat) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // REVERSE makes each repeat run back down to 0.1, so with repeat the bar bounces
            // between 0.1 and the chosen target.
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        animator.addUpdateListener(a -> {
            level = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator once the view leaves the window.
        if (animator != null) animator.cancel();
    }
}
