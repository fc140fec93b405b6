/*
 * Static helpers: a random int in which a range of zero or less simply returns base, and a check
 * for null or empty text.
 */
package com.ss.common.util;

import java.util.Random;

public class CommonUtil {

    private static final Random random = new Random();

    // a random number in [base, base + range)
    public static int getRandom(int range, int base) {
        return range <= 0 ? base : base + random.nextInt(range);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
