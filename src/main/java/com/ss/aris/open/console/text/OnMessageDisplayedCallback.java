/*
 * Passed with text to AdvanceConsole.input, told when the message is displayed.
 */
package com.ss.aris.open.console.text;

public interface OnMessageDisplayedCallback {
    void onMessageDisplayed();
}
