/*
 * Single-method callback interface whose implementers receive one String message through
 * onUserInput.
 */
package com.ss.aris.open.console;

public interface SingleLineInputCallback {
    void onUserInput(String msg);
}
