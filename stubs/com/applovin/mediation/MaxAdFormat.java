// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(int widthDp, int heightDp) {
        size = new AppLovinSdkUtils.Size(widthDp, heightDp);
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        return size;
    }
}
