/*
 * Sends debug messages to Android's log under the given tag; a null message is logged as the text
 * "null".
 */
package com.ss.common;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
