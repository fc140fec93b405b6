/*
 * Runs submitted tasks on one shared cached thread pool, which starts threads on demand and reuses
 * idle ones.
 */
package com.quanobex.iconpack.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RoundsExecutor {
    public static ExecutorService sPool = Executors.newCachedThreadPool();

    /**
     * Returns at once, and the command runs later on a pool thread.
     */
    public static void execute(Runnable command) {
        get().execute(command);
    }

    private static ExecutorService get() {
        return sPool;
    }
}
