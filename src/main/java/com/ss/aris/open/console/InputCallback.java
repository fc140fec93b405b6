/*
 * Single-method callback interface whose implementers receive one String through onInput.
 */
package com.ss.aris.open.console;

public interface InputCallback {
    void onInput(String s);
}
