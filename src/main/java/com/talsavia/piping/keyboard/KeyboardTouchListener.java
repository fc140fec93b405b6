/*
 * Connects an EditText to the keyboard manager. When a finger lifts, it asks the manager to show
 * the keyboard of the stored type for this field, or, if the keyboard is already showing for this
 * field, calls setKeyBoardCursor instead. show does the same display without a touch.
 */
package com.talsavia.piping.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the in-app keyboard of the given type when its EditText is touched.
 */
public class KeyboardTouchListener implements View.OnTouchListener {
    private final KeyboardManager manager;
    private final EditText editText;
    private final int keyboardType;
    private final int scrollTo;

    public KeyboardTouchListener(KeyboardManager manager, EditText editText, int keyboardType, int scrollTo) {
        this.manager = manager;
        this.editText = editText;
        this.keyboardType = keyboardType;
        this.scrollTo = scrollTo;
    }

    /** shows the keyboard now */
    public KeyboardTouchListener show() {
        manager.showKeyBoardLayout(editText, keyboardType, scrollTo);
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The keyboard is shown again only when another field owns it or it is hidden.
            if (manager.getEd() != editText || !manager.isShowing()) {
                manager.showKeyBoardLayout(editText, keyboardType, scrollTo);
            } else {
                manager.setKeyBoardCursor(editText);
            }
        }
        // Returning false leaves the touch to the EditText's own handling as well.
        return false;
    }
}
