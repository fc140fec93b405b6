package com.ss.berris

import com.ss.berris.ads.AdType

/** Asks the host to show an interstitial (adType: an AdType value, GO_PREMIUM_DIALOG by default), then maybe the premium offer. */
class StartInterstitialEvent(val from: From, val goPremium: Boolean, val adType: Int = AdType.GO_PREMIUM_DIALOG) {
    enum class From { UNLOCK_OTHER }
}
