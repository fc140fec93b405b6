/*
 * Shows a console of generated status lines. Each line is a timestamp, a random operation name, a
 * random hex word, and OK or, about one time in ten, RETRY. start fills the list up to 16 lines
 * either at once or one every 80ms, using a runnable posted on the view. reset cancels that
 * runnable and clears the list. onDraw paints only the newest lines that fit the padded height.
 */
package com.ss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A small console that prints time-stamped system lines, keeping the latest ones that fit
 */
public class TerminalConsoleView extends View {

    private static final int LINES = 16;
    private static final long LINE_DELAY = 80;
    private static final String[] OPS = {"read", "write", "sync", "hash", "map", "auth", "load", "seek"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines = new ArrayList<>();
    private final Random random = new Random();
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    private Runnable printing;

    public TerminalConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = paint.getFontSpacing();
        // Works out how many lines fit, at least one. A 100px content height with 12px font
        // spacing fits 8, so with 16 lines only indexes 8 to 15 are drawn.
        int fit = Math.max(1, (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight));
        int from = Math.max(0, lines.size() - fit);
        // ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding.
        float y = getPaddingTop() - paint.ascent();
        for (int i = from; i < lines.size(); i++, y += lineHeight) {
            canvas.drawText(lines.get(i), getPaddingLeft(), y, paint);
        }
    }

    public void start(boolean animate) {
        start(animate, null);
    }

    // prints the lines one by one (or all at once without 'animate'), then runs 'then'
    public void start(boolean animate, final Runnable then) {
        // Cancels any printing still in progress, so two runnables never add to the same list.
        reset();
        if (!animate) {
            for (int i = 0; i < LINES; i++) lines.add(nextLine());
            invalidate();
            // Without animation, the callback runs before start returns.
            if (then != null) then.run();
            return;
        }
        printing = new Runnable() {
            @Override
            public void run() {
                lines.add(nextLine());
                invalidate();
                // Reposts itself every LINE_DELAY ms until the list holds LINES entries, then
                // clears the handle and runs the callback once.
                if (lines.size() < LINES) postDelayed(this, LINE_DELAY);
                else {
                    printing = null;
                    if (then != null) then.run();
                }
            }
        };
        post(printing);
    }

    public void reset() {
        if (printing != null) removeCallbacks(printing);
        printing = null;
        lines.clear();
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private String nextLine() {
        // %08X prints the random int as eight hex digits; negative values come out in two's
        // complement.
        return String.format(Locale.ENGLISH, "[%s] %-5s 0x%08X %s", sdf.format(new Date()),
                OPS[random.nextInt(OPS.length)], random.nextInt(), random.nextInt(10) == 0 ? "RETRY" : "OK");
    }
}
