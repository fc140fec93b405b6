// Stand-in for QuickSideBar (not served): the bubble showing the touched letter at its height.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colours and text size are fixed here, where the library reads them from its sidebar attributes.
 */
public class QuickSideBarTipsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float y;

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text, int position, float y) {
        this.text = text;
        this.y = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cy = Math.max(r, Math.min(getHeight() - r, y));
        paint.setColor(0xCC333333);
        canvas.drawCircle(getWidth() / 2f, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r);
        canvas.drawText(text, getWidth() / 2f, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
