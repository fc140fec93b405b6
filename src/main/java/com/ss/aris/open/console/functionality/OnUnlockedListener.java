/*
 * A no-argument callback, run once something is unlocked.
 */
package com.ss.aris.open.console.functionality;

public interface OnUnlockedListener {
    void onUnlocked();
}
