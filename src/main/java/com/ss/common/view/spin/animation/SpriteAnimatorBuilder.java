/*
 * Collects property keyframes, a duration and an optional interpolator through chained calls.
 * build then turns them into one ObjectAnimator that targets the sprite and repeats forever. Each
 * scaleY call adds a holder for the "scaleY" property, which the animator applies through the
 * sprite's setScaleY.
 */
package com.ss.common.view.spin.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.ss.common.view.spin.animation.interpolator.KeyFrameInterpolator;
import com.ss.common.view.spin.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;

// Builds a repeating key-frame animator over a sprite's properties
public class SpriteAnimatorBuilder {

    private final Sprite sprite;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    /**
     * Used when duration is never called.
     */
    private long duration = 2000;
    private Interpolator interpolator;

    public SpriteAnimatorBuilder(Sprite sprite) {
        this.sprite = sprite;
    }

    public SpriteAnimatorBuilder scaleY(float[] fractions, float... values) {
        // Pairs fractions with values by index and drops the extras of the longer array. For
        // example, 3 fractions and 2 values give 2 keyframes.
        Keyframe[] frames = new Keyframe[Math.min(fractions.length, values.length)];
        for (int i = 0; i < frames.length; i++) frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        holders.add(PropertyValuesHolder.ofKeyframe("scaleY", frames));
        return this;
    }

    public SpriteAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public SpriteAnimatorBuilder easeInOut(float... fractions) {
        interpolator = KeyFrameInterpolator.easeInOut(fractions);
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(sprite, holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Without easeInOut, the animator keeps its default interpolator.
        if (interpolator != null) animator.setInterpolator(interpolator);
        return animator;
    }
}
