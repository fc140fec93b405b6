package com.talsavia.piping.keyboard;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IInputView;

import indi.shinado.piping.console.io.IOHelper;

/**
 * The in-app keyboard as the console's input: the keyboard edits a hidden line, whose text goes to the
 * input view and the receiver on every change; its enter key runs the input.
 */
public class KeyboardIOHelper implements IOHelper {
    /**
     * All fields stay null until connect. Every call below checks manager first, so before connect
     * or after destroy they do nothing and show returns false.
     */
    private KeyboardManager manager;
    private LinearLayout root;
    private EditText line;
    private IInputView inputView;
    private InputReceiver receiver;

    @Override
    public void connect(Activity activity, ViewGroup parent, boolean landscape, IInputView inputView, InputReceiver receiver) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line = new EditText(activity);
        // GONE keeps the line out of layout and focus. Its text reaches the screen only through
        // the input view.
        line.setVisibility(View.GONE);
        root.addView(line);
        line.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The fields are read at each change, so after switchInputView the text goes to
                // the new view and receiver. After disconnect it goes nowhere.
                if (KeyboardIOHelper.this.inputView != null) KeyboardIOHelper.this.inputView.setInput(s.toString());
                if (KeyboardIOHelper.this.receiver != null) KeyboardIOHelper.this.receiver.onInput(s.toString());
            }
        });
        // The keyboard is built inside root, which is already attached to parent.
        manager = new KeyboardManager(activity, root, null, landscape);
        manager.setInputOverListener(new KeyboardManager.InputFinishListener() {
            @Override
            public void inputHasOver(int code, EditText bindEt) {
                // Enter runs the input whatever code the keyboard passes. bindEt is not read.
                if (KeyboardIOHelper.this.receiver != null) KeyboardIOHelper.this.receiver.onEnter();
            }
        });
        // This only stores the view and receiver. The keyboard opens on show or on switchInputView
        // with show true.
        switchInputView(inputView, receiver, false);
    }

    @Override
    public void switchInputView(IInputView inputView, InputReceiver receiver, boolean show) {
        this.inputView = inputView;
        this.receiver = receiver;
        // show returns false when the keyboard is already open, so switching while open does not
        // reopen it.
        if (show) show(true);
    }

    @Override
    public void disconnect() {
        // Close first, without animation, then drop the receiver so nothing runs afterwards.
        hide(false);
        inputView = null;
        receiver = null;
    }

    @Override
    public void destroy() {
        disconnect();
        // root is taken out of its parent. With manager null, every later call does nothing.
        if (root != null && root.getParent() instanceof ViewGroup) ((ViewGroup) root.getParent()).removeView(root);
        if (manager != null) manager.release();
        manager = null;
    }

    @Override
    public void clearInput() {
        // Setting "" fires the watcher, so the input view and receiver also get an empty string.
        if (line != null) line.setText("");
    }

    @Override
    public boolean show(boolean animation) {
        // Returns true only when this call opened the keyboard.
        if (manager == null || manager.isShowing()) return false;
        manager.showKeyBoardLayout(line, animation);
        return true;
    }

    @Override
    public boolean hide(boolean animation) {
        if (manager == null || !manager.isShowing()) return false;
        manager.hideKeyboardLayout(animation);
        return true;
    }

    @Override
    public boolean isShowing() {
        return manager != null && manager.isShowing();
    }

    @Override
    public void setInputType(DeviceConsole.InputType type) {
        // Unlike show, this does not check isShowing first.
        if (manager != null) manager.showKeyBoardLayout(line, type);
    }

    public void setKeyboardSoundEffectEnabled(boolean enabled) {
        if (manager != null) manager.setSoundEffectEnabled(enabled);
    }

    public void setKeyboardVibrate(int level) {
        if (manager != null) manager.setVibrate(level);
    }

    public void setLayout(int level) {
        if (manager != null) manager.setLayout(level);
    }

    public void displaySymbols(boolean display) {
        if (manager != null) manager.displaySymbols(display);
    }

    public void setButtonColor(int color) {
        if (manager != null) manager.setButtonColor(color);
    }

    public void setBackgroundColor(int color) {
        if (manager != null) manager.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        if (manager != null) manager.setTextColor(color);
    }

    public void setKeyboardStyle(int style) {
        if (manager != null) manager.setKeyboardStyle(style);
    }
}
