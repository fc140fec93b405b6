/*
 * Mutable holder pairing a TypingOption with an OnMessageDisplayedCallback, and neither field is
 * checked for null.
 */
package com.ss.aris.open.console.text;

public class AutoTypeTag {
    public OnMessageDisplayedCallback callback;
    public TypingOption option;

    public AutoTypeTag(OnMessageDisplayedCallback callback, TypingOption option) {
        this.callback = callback;
        this.option = option;
    }
}
