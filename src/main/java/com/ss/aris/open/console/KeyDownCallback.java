/*
 * Callback that receives a key code when a key-down event is reported.
 */
package com.ss.aris.open.console;

public interface KeyDownCallback {
    void onKeyDown(int keyCode);
}
