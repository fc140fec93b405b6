/*
 * Converts dp to whole pixels using the screen density, rounded to the nearest pixel. For example,
 * 10 dp at density 2.5 gives 25.
 */
package com.ss.terminal.dos;

import android.content.Context;

class LayoutUtils {
    static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
