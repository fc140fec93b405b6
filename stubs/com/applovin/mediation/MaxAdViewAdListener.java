// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
