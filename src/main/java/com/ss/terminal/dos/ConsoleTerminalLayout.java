/*
 * Frames its content with a rectangular line border whose top and bottom edges break around three
 * fixed labels, at the top left, top right and bottom right. init() adds the labels with dip12
 * side margins, and onDraw() reads their measured sizes to place the gaps. setup(), setColor() and
 * setTypeface() restyle the labels and the line paint together, then invalidate.
 */
package com.ss.terminal.dos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConsoleTerminalLayout extends RelativeLayout {
    private Paint  mPaint = new Paint();
    private TextView textRight;
    private TextView textLeft;
    private TextView textBottom;
    private int dip12;


    public ConsoleTerminalLayout(Context context) {
        super(context);
        init();
    }

    public ConsoleTerminalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // ViewGroups skip onDraw by default; without this call the border would never be drawn.
        setWillNotDraw(false);
        // The stroke width also becomes the inset of the border from the view edges, because
        // onDraw casts it to int as padding.
        mPaint.setStrokeWidth(LayoutUtils.convertDpToPixel(1, getContext()));
        dip12 = LayoutUtils.convertDpToPixel(12, getContext());
        LayoutParams rlpms = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(rlpms);

        textLeft = new TextView(getContext());
        textLeft.setTextSize(12);
        LayoutParams rlp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLeft.setText("[ 14/14 ]");
        textLeft.setTextColor(Color.parseColor("#00FF00"));
        rlp.setMargins(dip12, 0, 0, 0);
        addView(textLeft, rlp);

        textRight = new TextView(getContext());
        textRight.setTextSize(12);
        LayoutParams rlp2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textRight.setText("[ CONSOLE ]");
        textRight.setTextColor(Color.parseColor("#00FF00"));
        rlp2.setMargins(0, 0, dip12, 0);
        addView(textRight, rlp2);

        textBottom = new TextView(getContext());
        textBottom.setTextSize(12);
        LayoutParams rlp3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textBottom.setText("[ a/r/i/r ]");
        textBottom.setTextColor(Color.parseColor("#00FF00"));
        rlp3.setMargins(0, 0, dip12, 0);
        addView(textBottom, rlp3);



    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (Math.abs(mPaint.getStrokeWidth()) < 0.01f) {
            return; // too thin to draw
        }

        int padding = (int) mPaint.getStrokeWidth();


        int right = getWidth() - padding;

        // The horizontal edges run through the vertical middle of the labels, and both offsets use
        // textLeft's height. A 40 px tall label puts the top edge at y = 20 and the bottom edge at
        // getHeight() - 20.
        int semiLineWidthLeft = textLeft.getHeight()/2;
        int semiLineWidthRight = textLeft.getHeight()/2;


        // top-left
        canvas.drawLine(padding, semiLineWidthLeft, dip12, semiLineWidthLeft, mPaint);
        // The top edge resumes after the left label (dip12 plus its width). It stops dip12 plus
        // the right label's width short of the view's right side, leaving the gap where the
        // top-right label sits.
        canvas.drawLine(dip12+textLeft.getWidth(),semiLineWidthLeft,getWidth()-textRight.getWidth()-dip12,semiLineWidthLeft,mPaint);
        // top-right
        canvas.drawLine(getWidth()-dip12, semiLineWidthLeft, right, semiLineWidthLeft, mPaint);
        // The right edge joins the top and bottom edges at x = right, which is the view width
        // minus the stroke inset.
        canvas.drawLine(right, semiLineWidthLeft, right, getHeight()-semiLineWidthRight, mPaint);

        // bottom-right
        canvas.drawLine(right, getHeight()-semiLineWidthLeft, getWidth()-dip12, getHeight()-semiLineWidthLeft, mPaint);
        // The bottom edge runs from the bottom label's left side back to the left inset. The
        // bottom label is right-aligned with a dip12 margin, so the gap spans its width.
        canvas.drawLine(getWidth()-dip12-textBottom.getWidth(),getHeight()-semiLineWidthRight,padding,getHeight()-semiLineWidthLeft,mPaint);
        canvas.drawLine(padding,getHeight()-semiLineWidthRight,padding,semiLineWidthLeft,mPaint);


    }


    /**
     * Applies one color to all three labels and the border paint, and one typeface to the labels.
     * It then invalidates so onDraw repaints the border in the new color.
     */
    public void setup(int color, Typeface typeface) {
        textLeft.setTextColor(color);
        textLeft.setTypeface(typeface);
        textRight.setTextColor(color);
        textRight.setTypeface(typeface);
        textBottom.setTextColor(color);
        textBottom.setTypeface(typeface);
        mPaint.setColor(color);
        invalidate();
    }

    public void setColor(int color) {
        textLeft.setTextColor(color);
        textRight.setTextColor(color);
        textBottom.setTextColor(color);
        mPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textLeft.setTypeface(typeface);
        textRight.setTypeface(typeface);
        textBottom.setTypeface(typeface);
        invalidate();
    }
}
