package com.ss.common.util;

import android.util.Base64;

// Text may carry a hidden script between RANGE_START and RANGE_END, Base64 encoded
public class Encryption {

    public static final String RANGE_START = "<<";
    public static final String RANGE_END = ">>";

    // the decoded script, or null when the text holds none
    public static String justDecryptWithRange(String text) {
        if (text == null) return null;
        int start = text.indexOf(RANGE_START);
        int end = text.indexOf(RANGE_END, start + RANGE_START.length());
        if (start < 0 || end < 0) return null;
        try {
            return new String(Base64.decode(text.substring(start + RANGE_START.length(), end), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
