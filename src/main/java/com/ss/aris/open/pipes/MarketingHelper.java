package com.ss.aris.open.pipes;

import android.util.Base64;

/** Referrer links carry a pipe script encoded as URL-safe Base64. */
public class MarketingHelper {

    /** the script in the referrer's "encrypted" value; "" if it cannot be read */
    public static String decrypt(String encrypted) {
        try {
            return new String(Base64.decode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
