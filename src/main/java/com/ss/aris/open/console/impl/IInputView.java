package com.ss.aris.open.console.impl;

/**
 * The line that shows what the user is typing, with its blinking cursor.
 */
public interface IInputView {
    void setInput(CharSequence input);

    void startTicking();

    void stopTicking();
}
