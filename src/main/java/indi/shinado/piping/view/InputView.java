package indi.shinado.piping.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.aris.open.console.impl.IInputView;

/**
 * The line the user types in (inputDisplay) with its blinking cursor, after the indicator ("user:~").
 * The console view, when it scrolls, is kept scrolled to the input.
 */
public class InputView implements IInputView {
    private static final String CURSOR = "_";
    private static final long BLINK = 500;

    private final TextView input, indicator;
    private final View console;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence text = "";
    private boolean ticking, cursorOn;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            cursorOn = !cursorOn;
            show();
            handler.postDelayed(this, BLINK);
        }
    };

    public InputView(TextView input, TextView indicator, View console) {
        this.input = input;
        this.indicator = indicator;
        this.console = console;
    }

    @Override
    public void setInput(CharSequence input) {
        text = input == null ? "" : input;
        show();
        if (console instanceof ScrollView) {
            console.post(() -> ((ScrollView) console).fullScroll(View.FOCUS_DOWN));
        }
    }

    public CharSequence getInput() {
        return text;
    }

    private void show() {
        if (input != null) input.setText(ticking && cursorOn ? text + CURSOR : text);
    }

    @Override
    public void startTicking() {
        if (ticking) return;
        ticking = true;
        cursorOn = false;
        handler.post(tick);
    }

    @Override
    public void stopTicking() {
        ticking = false;
        handler.removeCallbacks(tick);
        show();
    }

    public void setTextColor(int color) {
        if (input != null) input.setTextColor(color);
        if (indicator != null) indicator.setTextColor(color);
    }

    public void setTextSize(int size) {
        if (input != null) input.setTextSize(size);
        if (indicator != null) indicator.setTextSize(size);
    }
}
