/*
 * Draws a horizontal progress bar as a thin rounded outline with a filled rounded bar inside it.
 * The width of the filled bar follows the progress. setProgress and setBarColor store the new
 * value and call invalidate, so onDraw repaints with it.
 */
package com.ss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角水平进度条: a rounded outline filled from the left
 */
public class RadiusHorizontalProgressLineView extends View {

    private float mStrokeWidth;
    private float mStrokePadding;
    private float mRadius;
    private Paint backgroundPaint = new Paint();
    private Paint foregroundPaint = new Paint();
    private RectF backgroundRect = new RectF();
    private RectF foregroundRect = new RectF();

    private int currentProgress = 40;//在1-100之间

    public RadiusHorizontalProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stroke, padding and corner radius are converted from dp to pixels once here, so a
        // density of 2 gives a 1px stroke, 1px padding and a 6px radius.
        float dp = context.getResources().getDisplayMetrics().density;
        mStrokeWidth = 0.5f * dp;
        mStrokePadding = 0.5f * dp;
        mRadius = 3 * dp;

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(mStrokeWidth);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#495d67"));

        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setAntiAlias(true);
        foregroundPaint.setColor(Color.parseColor("#09A3C3"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Progress becomes a fraction of the inner width; for example, 40 gives 0.4.
        float progress = currentProgress / 100f;

        // Insetting by the stroke width keeps the outline's stroke inside the view bounds.
        backgroundRect.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);
        canvas.drawRoundRect(backgroundRect, mRadius, mRadius, backgroundPaint);

        // The fill sits inside the outline by the padding plus two strokes. At density 2 that is 1
        // + 2 = 3px, so a 200px-wide view at progress 40 fills from 3 to 3 + 194 × 0.4 = 80.6px.
        float inset = mStrokePadding + mStrokeWidth * 2;
        foregroundRect.set(inset, inset, inset + (getWidth() - inset * 2) * progress, getHeight() - inset);
        canvas.drawRoundRect(foregroundRect, mRadius, mRadius, foregroundPaint);
    }

    public void setProgress(int progress) {
        this.currentProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return currentProgress;
    }

    public void setBarColor(int color) {
        foregroundPaint.setColor(color);
        invalidate();
    }
}
