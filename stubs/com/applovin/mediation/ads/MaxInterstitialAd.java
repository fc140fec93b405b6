// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxError.postNoFill(adUnitId, (id, e) -> {
            if (listener != null) listener.onAdLoadFailed(id, e);
        });
    }

    /**
     * Fixed false; the SDK returns true once an ad has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
        Log.w("MaxInterstitialAd", "no ad loaded for " + adUnitId);
    }

    public void destroy() {
        listener = null;
    }
}
