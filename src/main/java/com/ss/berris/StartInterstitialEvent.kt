package com.ss.berris

/** Asks the host to show an interstitial (adType: an AdType value, 1 = GO_PREMIUM_DIALOG), then maybe the premium offer. */
class StartInterstitialEvent(val from: From, val goPremium: Boolean, val adType: Int = 1) {
    enum class From { UNLOCK_OTHER }
}
