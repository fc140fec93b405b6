// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/** A banner slot: stays empty. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extras = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    /**
     * No ad is requested: only the listener's onAdLoadFailed is reached. The real MaxAdView loads
     * from ad networks and can call onAdLoaded.
     */
    public void loadAd() {
        MaxError.postNoFill(adUnitId, (id, e) -> {
            if (listener != null) listener.onAdLoadFailed(id, e);
        });
    }

    public void destroy() {
        listener = null;
    }
}
