package com.ss.berris.ads

import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods

/** Whether an interstitial of an [AdType] may be shown now: ads on, the placement enabled, its gap (minutes) since the last one passed. */
object InterstitialHelper {
    fun isAdAvailable(bPref: BerrisPreference, type: Int): Boolean {
        if (bPref.isAdBlocked() || Methods.isAdsDisabled() || !AdType.isEnabled(type)) return false
        return System.currentTimeMillis() - bPref.getLastDisplayedInterstitial(type) >= AdType.typeToInterval(type) * 60000L
    }
}
