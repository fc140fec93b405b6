// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is kept per ad unit, as in MAX, but the activity is ignored and every load reports
 * no fill.
 */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxError.postNoFill(adUnitId, (id, e) -> {
            if (listener != null) listener.onAdLoadFailed(id, e);
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        Log.w("MaxRewardedAd", "no ad loaded for " + adUnitId);
    }

    public void destroy() {
        listener = null;
    }
}
