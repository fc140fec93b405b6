package com.talsavia.piping.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's keyboard view (keys from a Keyboard xml, touch handling, OnKeyboardActionListener).
 */
@SuppressWarnings("deprecation")
public class KeyboardView extends android.inputmethodservice.KeyboardView {
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
