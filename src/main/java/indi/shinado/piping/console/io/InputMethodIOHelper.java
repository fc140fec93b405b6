/*
 * Creates its own hidden edit line, attaches it to the given parent on connect, and forwards every
 * edit to whichever input view and receiver are currently bound. The bindings can be swapped
 * (switchInputView) or dropped (disconnect) while the line stays in place; only destroy removes
 * it. Until connect runs, line is null, so show returns false and clearInput and setInputType do
 * nothing. Whether the keyboard is showing is this object's own record, not a query to the system.
 */
package indi.shinado.piping.console.io;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IInputView;

/**
 * The system input method (or a hardware keyboard) as the console's input: it edits an invisible
 * one-pixel line whose text goes to the input view and the receiver on every change; Enter runs the input.
 */
public class InputMethodIOHelper implements IOHelper {
    private EditText line;
    private IInputView inputView;
    private InputReceiver receiver;
    /**
     * Only show and hide change this flag, so it reflects the last request made here rather than
     * what is on screen.
     */
    private boolean showing;

    @Override
    public void connect(Activity activity, ViewGroup parent, boolean landscape, IInputView inputView, InputReceiver receiver) {
        line = new EditText(activity);
        line.setSingleLine(true);
        line.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The line is already assigned, so this call applies; before connect it does nothing.
        setInputType(DeviceConsole.InputType.TYPE_ABC);
        line.setBackground(null);
        line.setTextColor(Color.TRANSPARENT);
        line.setCursorVisible(false);
        line.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The view is updated before the receiver; clearInput's setText("") also arrives
                // here, which is why ConsoleHelper mutes itself around it.
                if (inputView != null) inputView.setInput(s.toString());
                if (receiver != null) receiver.onInput(s.toString());
            }
        });
        // Enter of a hardware keyboard comes on key down and key up: run it once
        line.setOnEditorActionListener((v, actionId, event) -> {
            // The event is null when the input method's Go action fires; returning true consumes
            // every action, key up included.
            if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && this.receiver != null) this.receiver.onEnter();
            return true;
        });
        // A height of one pixel keeps the line focusable for the input method, while transparent
        // text and no cursor keep it unseen.
        parent.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Passing false binds the view and receiver without opening the keyboard.
        switchInputView(inputView, receiver, false);
    }

    @Override
    public void switchInputView(IInputView inputView, InputReceiver receiver, boolean show) {
        this.inputView = inputView;
        this.receiver = receiver;
        if (show) show(true);
    }

    @Override
    public void disconnect() {
        // The line stays attached, so a later switchInputView reconnects without another connect.
        hide(false);
        inputView = null;
        receiver = null;
    }

    @Override
    public void destroy() {
        disconnect();
        if (line != null && line.getParent() instanceof ViewGroup) ((ViewGroup) line.getParent()).removeView(line);
        line = null;
    }

    @Override
    public void clearInput() {
        if (line != null) line.setText("");
    }

    private InputMethodManager imm() {
        return (InputMethodManager) line.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean show(boolean animation) {
        if (line == null) return false;
        boolean was = showing;
        line.requestFocus();
        imm().showSoftInput(line, InputMethodManager.SHOW_IMPLICIT);
        showing = true;
        // True only when the record changes from hidden to shown; the input method is asked to
        // show either way.
        return !was;
    }

    @Override
    public boolean hide(boolean animation) {
        if (line == null || !showing) return false;
        imm().hideSoftInputFromWindow(line.getWindowToken(), 0);
        showing = false;
        return true;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setInputType(DeviceConsole.InputType type) {
        // Only TYPE_NUM gives a number keyboard; every other type gives text without suggestions.
        if (line != null) line.setInputType(type == DeviceConsole.InputType.TYPE_NUM ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
