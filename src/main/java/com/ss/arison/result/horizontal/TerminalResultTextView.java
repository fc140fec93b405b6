/*
 * Text view that paints a coloured shape behind its text, with the outline chosen by a result
 * type. Input gets a bar ending in a right-pointing arrow tip. Output and both get the same bar
 * with a notch cut into the left side. None gets a plain rectangle. setup picks the colour, fill
 * or outline, a contrasting text colour and the right padding. onDraw rebuilds the path on every
 * draw and paints it before the text.
 */
package com.ss.arison.result.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ss.aris.open.results.IResultTextView;

import indi.shinado.piping.utils.DisplayUtil;

public class TerminalResultTextView extends AppCompatTextView {
    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    /**
     * Overwritten in the constructor with pixel sizes: the arrow depth becomes 6dp and the stroke
     * width 1dp.
     */
    private float IN_LENGTH = 10;
    private float PAINT_WIDTH = 1;

    private IResultTextView.Type type = IResultTextView.Type.NONE;

    private int leftMargin;
    private int paddingRightNormal;
    private int paddingRightOutput;

    public TerminalResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setColor(Color.parseColor("#5F8B98"));
        mPaint.setStyle(Paint.Style.FILL);

        IN_LENGTH = DisplayUtil.dip2px(context, 6);
        PAINT_WIDTH = DisplayUtil.dip2px(getContext(), 1);

        leftMargin = (int) DisplayUtil.dip2px(context, 4);
        paddingRightNormal = (int) DisplayUtil.dip2px(context, 10);
        paddingRightOutput = (int) DisplayUtil.dip2px(context, 12);
    }

    /**
     * With a fill, text turns black on a pure white shape and white on any other colour. With an
     * outline, the text takes the shape colour. Type NONE gets 10dp of right padding and every
     * other type gets 12dp, leaving room for the arrow tip.
     */
    public void setup(int color, boolean isFill, IResultTextView.Type type){
        mPaint.setColor(color);

        this.type = type;

        if(isFill){
            mPaint.setStyle(Paint.Style.FILL);

            if(color == Color.WHITE){
                setTextColor(Color.BLACK);
            }else{
                setTextColor(Color.WHITE);
            }

        }else{
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(PAINT_WIDTH);
            setTextColor(color);
        }

        setPadding(getPaddingLeft(), getPaddingTop(),
                type == IResultTextView.Type.NONE ? paddingRightNormal : paddingRightOutput,
                getPaddingBottom());
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        int top = 0;
        int right = getWidth();
        int bottom = getHeight();

        mPath.reset();

        switch (type){
            case INPUT:
                // The tip sits leftMargin in from the right edge at half height, and the slanted
                // edges start IN_LENGTH before it. For example, with width 100, IN_LENGTH 6 and
                // leftMargin 4, the top edge runs to x 90 and the tip is at x 96.
                mPath.moveTo(0, top);
                mPath.lineTo(right - IN_LENGTH - leftMargin, top);
                mPath.lineTo(right - leftMargin, (bottom + top) / 2);
                mPath.lineTo(right - IN_LENGTH - leftMargin, bottom);
                mPath.lineTo(left, bottom);
                mPath.close();

                break;

            case OUTPUT:
            case BOTH:
                mPath.moveTo(left, top);
                mPath.lineTo(right - IN_LENGTH - leftMargin, top);
                mPath.lineTo(right - leftMargin,         (bottom + top) / 2);
                mPath.lineTo(right - IN_LENGTH - leftMargin, bottom);
                mPath.lineTo(left,                       bottom);
                // This point closes the shape through a notch IN_LENGTH deep at the left middle.
                mPath.lineTo(left + IN_LENGTH,           (bottom + top) / 2);

                mPath.close();
                break;

            case NONE:
                mPath.moveTo(left + leftMargin, top);
                // The right edge is pulled in by the stroke width as well as the margin.
                mPath.lineTo(right - leftMargin - PAINT_WIDTH, top);
                mPath.lineTo(right - leftMargin - PAINT_WIDTH, bottom);
                mPath.lineTo(left + leftMargin,                bottom);
                mPath.close();

                break;
        }

        canvas.drawPath(mPath, mPaint);

        // The shape is drawn before super.onDraw, so the text is painted over it.
        super.onDraw(canvas);
    }
}
