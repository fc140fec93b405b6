// Stand-in for the AppLovin MAX SDK (no ad network here): ads initialise and every load reports no fill.
package com.applovin.mediation;

public interface MaxReward {
}
