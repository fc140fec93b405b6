/*
 * Holds the state an animator drives (vertical scale, colour, alpha and start delay) and redraws
 * itself on every animation frame. draw scales the canvas vertically about the centre of
 * drawBounds and then calls the subclass's drawSelf, so subclasses never handle the scaling
 * themselves. start asks the subclass for its animator only once and reuses it afterwards. Bounds
 * given to the drawable are copied into drawBounds, which can also be set directly.
 */
package com.ss.common.view.spin.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// A drawable that animates itself: subclasses draw within drawBounds and build their animator
public abstract class Sprite extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    private float scaleY = 1f;
    private int alpha = 255;
    private int color = Color.WHITE;
    private int animationDelay = 0;
    private final Rect drawBounds = new Rect();
    /**
     * Created on the first start call and kept after that.
     */
    private ValueAnimator animator;

    public abstract ValueAnimator onCreateAnimation();

    protected abstract void drawSelf(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        // Saving here and restoring to this count afterwards keeps the scale from affecting later
        // drawing on the same canvas.
        int save = canvas.save();
        canvas.scale(1f, scaleY, drawBounds.centerX(), drawBounds.centerY());
        drawSelf(canvas);
        canvas.restoreToCount(save);
    }

    public void start() {
        if (animator == null) animator = onCreateAnimation();
        // Nothing happens when the subclass supplies no animator or when it is already running.
        if (animator == null || animator.isStarted()) return;
        animator.addUpdateListener(this);
        // A negative delay is clamped to zero.
        animator.setStartDelay(Math.max(0, animationDelay));
        animator.start();
    }

    public void stop() {
        if (animator != null) animator.end();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame asks the drawable's callback, such as a view or a SpriteContainer, to redraw.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds.set(left, top, right, bottom);
    }

    public Rect getDrawBounds() {
        return drawBounds;
    }

    public Rect clipSquare(Rect rect) {
        int size = Math.min(rect.width(), rect.height());
        int cx = rect.centerX(), cy = rect.centerY();
        // Returns the largest square centred in rect. For example, Rect(0, 0, 100, 60) gives size
        // 60 and centre (50, 30), so the result is (20, 0, 80, 60).
        return new Rect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only stores the value; unlike setColor, it does not trigger a redraw.
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
