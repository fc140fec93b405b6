package indi.shinado.piping.console.base;

import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * The console's output: the lines, dialogs and views the console displays, in order.
 */
public interface IDisplayView {

    /** types a line out (a PRI "admin.ss.init.display://..." is shown at once); the callback runs when it is shown */
    void input(String text, OnMessageDisplayedCallback callback);

    /** a line bound to a pipe (e.g. a notification "com.ss.feed://..."), executing it on click */
    void display(String value, Pipe pipe);

    void display(DialogMessage message);

    /** a view shown as an item; the callback is asked when it is closed */
    void display(View view, AdvanceConsole.ViewEventCallback callback);

    /** redraws the lines showing the pipe */
    void notify(Pipe pipe);

    /** removes the lines (the init lines too if removeInit) */
    void clear(boolean removeInit);

    /** starts over with another line style (0: plain, else numbered) */
    void reset(int ideStyle);

    void setTypeface(Typeface typeface);

    void setTextColor(int color);

    void setTextSize(int size);
}
