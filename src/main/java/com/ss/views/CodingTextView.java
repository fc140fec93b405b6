/*
 * Types text in by re-posting one Runnable on the view's message queue every 40 ms. Each step
 * shows one more character followed by an underscore cursor, until the last step drops the cursor
 * and runs the optional follow-up. reset removes any pending step and clears the text, and every
 * new typing call resets first, so only one sequence is ever pending.
 */
package com.ss.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that types its text out one character at a time
 */
public class CodingTextView extends AppCompatTextView {

    private static final long CHAR_DELAY = 40;
    private Runnable typing;

    public CodingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAutoTyping(final String text, final Runnable then) {
        reset();
        typing = new Runnable() {
            int count = 0;

            @Override
            public void run() {
                count++;
                setText(text.substring(0, count) + (count < text.length() ? "_" : ""));
                if (count < text.length()) postDelayed(this, CHAR_DELAY);
                else {
                    // Cleared before then runs, so a then that calls reset or starts new typing
                    // sees no leftover step.
                    typing = null;
                    if (then != null) then.run();
                }
            }
        };
        // Empty text finishes at once, because the first step's substring(0, 1) would throw on it.
        if (text.isEmpty()) {
            typing = null;
            if (then != null) then.run();
        } else post(typing);
    }

    public void reset() {
        if (typing != null) removeCallbacks(typing);
        typing = null;
        setText("");
    }
}
