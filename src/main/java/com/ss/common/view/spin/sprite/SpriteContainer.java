/*
 * Groups child sprites under one drawable. The children come from onCreateChild in the constructor
 * and send their invalidations through the container, which then redraws itself. start, stop and
 * setColor are passed on to each child. The container has no animator of its own and draws only
 * its children, skipping the base class's vertical scaling.
 */
package com.ss.common.view.spin.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

// A sprite made of child sprites that animate on their own
public abstract class SpriteContainer extends Sprite implements Drawable.Callback {

    private final Sprite[] children;

    public SpriteContainer() {
        // This runs inside the constructor, so a subclass's own field initialisers have not yet
        // run when it builds its children.
        children = onCreateChild();
        for (Sprite child : children) child.setCallback(this);
    }

    public abstract Sprite[] onCreateChild();

    public int getChildCount() {
        return children.length;
    }

    public Sprite getChildAt(int index) {
        return children[index];
    }

    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    public void start() {
        super.start();
        for (Sprite child : children) child.start();
    }

    @Override
    public void stop() {
        super.stop();
        for (Sprite child : children) child.stop();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        for (Sprite child : children) child.setColor(color);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        for (Sprite child : children) child.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        drawSelf(canvas);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // When any child changes, this container invalidates itself so that its own callback
        // redraws the whole group.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
