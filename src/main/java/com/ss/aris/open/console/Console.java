package com.ss.aris.open.console;

import android.content.Intent;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.pipes.IPipeManager;

/**
 * The console as pipes, plugins and widgets see it.
 */
public interface Console {
    IPipeManager getPipeManager();

    /** displays a line of output */
    void input(String text);

    /** hands the next line the user enters to the callback instead of searching it; once: only the next line */
    void waitForSingleLineInput(SingleLineInputCallback callback, boolean once);

    void requestPermission(String[] permissions, PermissionCallback callback);

    void requestResult(Intent intent, ResultCallback callback);

    /** runs the runnable once the pipes are loaded (at once if they already are) */
    void waitUntilReady(Runnable runnable);
}
