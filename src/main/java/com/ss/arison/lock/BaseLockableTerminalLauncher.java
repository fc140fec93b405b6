/*
 * Adds a password lock to the console launcher. lock first makes sure a password is stored in
 * configurations under lock_password, asking for one when none is stored, then marks the launcher
 * locked and reads single lines until one matches. Unlocking clears the flag and runs the given
 * listener. The locked flag and the stored password are the only state.
 */
package com.ss.arison.lock;

import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.OnUnlockedListener;
import com.ss.arison.BaseConsoleLauncher;

/**
 * A terminal launcher that can be locked: while locked, typed lines are taken as the password
 * (set on the first lock) and the display ignores clicks; the right password unlocks it.
 */
public abstract class BaseLockableTerminalLauncher extends BaseConsoleLauncher implements ILock {

    private static final String KEY_PASSWORD = "lock_password";
    private boolean locked = false;

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean lock(OnUnlockedListener action) {
        return lock(action, null);
    }

    @Override
    public boolean lock(final OnUnlockedListener action, final LockedAfterPwdCallback callback) {
        // A lock while already locked returns false and changes nothing; otherwise true is
        // returned even before any prompt is answered.
        if (locked) return false;
        final String password = configurations.getString(KEY_PASSWORD, "");
        if (password.isEmpty()) {
            input("Set a password to lock the console:");
            waitForSingleLineInput(new SingleLineInputCallback() {
                @Override
                public void onUserInput(String msg) {
                    // A blank first password stores nothing and leaves the console unlocked.
                    if (msg.trim().isEmpty()) {
                        input("Password is empty, console not locked.");
                        return;
                    }
                    // The trimmed text is stored and used for this lock, so later locks skip the
                    // prompt.
                    configurations.set(KEY_PASSWORD, msg.trim());
                    doLock(msg.trim(), action, callback);
                }
            }, true);
        } else {
            doLock(password, action, callback);
        }
        return true;
    }

    private void doLock(final String password, final OnUnlockedListener action, LockedAfterPwdCallback callback) {
        locked = true;
        if (callback != null) callback.onLockedAfterPwdCallback();
        input("Console locked. Enter the password to unlock:");
        waitForSingleLineInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(String msg) {
                // Input is trimmed before comparing, so "abc " matches a stored "abc".
                if (password.equals(msg.trim())) {
                    locked = false;
                    input("Console unlocked.");
                    if (action != null) action.onUnlocked();
                } else {
                    input("Wrong password. Try again:");
                    // Re-registers the same callback, so wrong attempts repeat with no limit until
                    // one matches.
                    waitForSingleLineInput(this, true);
                }
            }
        }, true);
    }
}
