// Stand-in for QuickSideBar (not served): a vertical bar of letters reporting the one under the finger.
package com.bigkoo.quicksidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

public class QuickSideBarView extends View {
    /**
     * Starts empty here, so nothing is drawn and onTouchEvent returns false until setLetters is
     * called. The real view starts with a built-in letter list.
     */
    private List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnQuickSideBarTouchListener listener;
    private int choose = -1;

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is fixed at 12sp, gray, or white when chosen. The real view's custom attributes for
        // text size and colours are not read here.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<String> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.WHITE : Color.GRAY);
            canvas.drawText(letters.get(i), getWidth() / 2f, h * i + h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (listener != null) listener.onLetterTouching(false);
        } else {
            int i = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / itemHeight())));
            if (action == MotionEvent.ACTION_DOWN && listener != null) listener.onLetterTouching(true);
            if (i != choose) {
                choose = i;
                if (listener != null) listener.onLetterChanged(letters.get(i), i, itemHeight() * i + itemHeight() / 2);
            }
        }
        invalidate();
        return true;
    }
}
