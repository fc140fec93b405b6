/*
 * Draws a rounded-rectangle outline with a filled rounded rectangle inside it that rises from the
 * bottom in proportion to an integer percentage. The stroke width, inner gap and corner radius are
 * set once in dp by the constructor. setProgress and setBarColor store their value and call
 * invalidate, so onDraw recomputes both rectangles from the current view size.
 */
package com.ss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.util.DisplayUtil;

/**
 * 圆角进度条
 */

public class RadiusProgressLineView extends View {

    private float mStrokeWidth;
    private float mStrokePadding;
    private float mRadius;
    private Paint backgroundPaint = new Paint();
    private Paint foregroundPaint = new Paint();
    private RectF backgroundRect = new RectF();
    private RectF foregroundRect = new RectF();

    private float mPaddings = 0;
    private int foregroundColor = Color.parseColor("#09A3C3");
    private int backgroundColor = Color.parseColor("#495d67");
    private int currentProgress = 40;//在1-100之间


    public RadiusProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mStrokeWidth = DisplayUtil.dip2px(context, 0.5f);
        mStrokePadding = DisplayUtil.dip2px(context, 0.5f);
        mRadius = DisplayUtil.dip2px(context, 3);


        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(mStrokeWidth);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);

        foregroundPaint.setStyle(Paint.Style.FILL);
        foregroundPaint.setColor(foregroundColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stored percentage becomes a fraction; for example, 40 gives 0.4, and with a height
        // of 100 and an inset of 2 the fill's top is 2 + 96 * 0.6 = 59.6, so it covers the bottom
        // 38.4 pixels.
        float progress = currentProgress / 100f;

        // Right and bottom subtract twice the padding; with the default padding of 0 the outline
        // spans the whole view.
        backgroundRect.set(mPaddings, mPaddings, getWidth() - (mPaddings * 2), getHeight() - (mPaddings * 2));
        canvas.drawRoundRect(backgroundRect, this.mRadius, this.mRadius, backgroundPaint);

        //基于外投框的内边，所以要加上
        float realStrokeLineWidth = mPaddings + mStrokePadding + mStrokeWidth;

        //从height开始，向width画
        foregroundRect.set(realStrokeLineWidth, realStrokeLineWidth + (getHeight() - 2 * realStrokeLineWidth) * (1 - progress), getWidth() - realStrokeLineWidth,
                getHeight() - realStrokeLineWidth);

        canvas.drawRoundRect(foregroundRect, this.mRadius, this.mRadius, foregroundPaint);
    }

    public void setProgress(int progress) {
        this.currentProgress = progress;
        invalidate();
    }

    public void setBarColor(int color) {
        // Sets the paint directly, so the foregroundColor field keeps its initial value.
        this.foregroundPaint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return currentProgress;
    }
}
