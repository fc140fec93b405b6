// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Kept but never called; the SDK calls it when an ad's revenue is paid.
     */
    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /** The view stays unfilled. */
    public void loadAd(MaxNativeAdView adView) {
        MaxError.postNoFill(adUnitId, (id, e) -> {
            if (listener != null) listener.onNativeAdLoadFailed(id, e);
        });
    }

    /** Nothing was loaded, so there is nothing to free. */
    public void destroy(MaxAd ad) {
    }

    /** Releases the loader: its listener is dropped. */
    public void destroy() {
        listener = null;
    }
}
