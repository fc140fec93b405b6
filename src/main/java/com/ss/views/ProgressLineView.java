/*
 * Keeps two values: progress, the target that getProgress reports, and shown, the level actually
 * drawn. An animator moves shown toward progress over 600 ms. onDraw paints the full padded width
 * as a faint track at alpha 60, then the fraction shown / 100 of it in full colour. setProgress
 * animates and may run a callback when it finishes, while setUpProgress jumps straight to the
 * value. Both stop any running animation first.
 */
package com.ss.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Horizontal progress bar (0-100): a dim track with the filled part in the theme colour
 */
public class ProgressLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.parseColor("#09A3C3");
    private int progress = 0;
    private float shown = 0;
    private ValueAnimator animator;

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        paint.setColor(ColorUtils.setAlphaComponent(color, 60));
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + w, bottom, paint);
        paint.setColor(color);
        // For example, a track 200 px wide with shown at 45 fills 90 px from the left padding.
        canvas.drawRect(getPaddingLeft(), top, getPaddingLeft() + w * shown / 100f, bottom, paint);
    }

    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    // animates the bar to the new value, then runs 'then'
    public void setProgress(int progress, final Runnable then) {
        // Set before animating, so getProgress returns the new target immediately.
        this.progress = progress;
        if (animator != null) {
            animator.removeAllListeners(); // a cancelled animation still ends: its 'then' must not run
            animator.cancel();
        }
        // Starts from the level currently drawn, not from the old target, so an interrupted
        // animation continues smoothly from where the bar is.
        animator = ValueAnimator.ofFloat(shown, progress).setDuration(600);
        animator.addUpdateListener(a -> {
            shown = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once the bar reaches the new value. A later call to setProgress or
                // setUpProgress removes this listener first, so an interrupted animation never
                // runs it.
                if (then != null) then.run();
            }
        });
        animator.start();
    }

    // shows the value at once
    public void setUpProgress(int progress) {
        if (animator != null) {
            animator.removeAllListeners(); // a cancelled animation still ends: its 'then' must not run
            animator.cancel();
        }
        this.progress = progress;
        shown = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
