/*
 * Runs one ad flow per start. It tries a rewarded video first, falls back to an interstitial, and
 * falls back from that to noAd. Every path ends in finish, which clears the stored callback before
 * calling it. Because of that the caller gets exactly one status, even when several listener
 * events arrive.
 */
package com.ss.berris.store

import android.app.Activity
import com.ss.berris.ads.AdType
import com.ss.berris.impl.Methods
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AdsManager
import com.ss.common.ads.RewardedAdListener
import configs.RemoteConfig
import indi.shinado.piping.bridge.IConfigBridge.Status

/**
 * Unlocks for an ad watched: a rewarded video (when asked), else an interstitial (the given one or a new one).
 * Tells once: APPLIED when an ad was watched (or none loaded and UNLOCK_WHEN_AD_NOT_LOADED), AD_NOT_DISPLAYED, NONE, AD_DISABLED.
 */
class AdUnlocker(private val activity: Activity, private val interstitial: AbsInterstitialAd? = null) {
    /**
     * This is non-null only between start and the first finish. Calling start again before then
     * replaces a callback that has not been called yet.
     */
    private var result: ((Status) -> Unit)? = null

    fun start(video: Boolean, then: (Status) -> Unit) {
        result = then
        if (Methods.isAdsDisabled()) return finish(Status.AD_DISABLED)
        // If no video was asked for, or AdsManager has no rewarded ad, it goes straight to the
        // interstitial path.
        val rewarded = (if (video) AdsManager.getRewardedAd() else null) ?: return interstitial()
        rewarded.load(activity, AdType.typeToId(activity, AdType.REWARDED_VIDEO_WITH_ECPM_FLOOR), object : RewardedAdListener {
            // Only onRewarded sets this. Closing the video without it gives NONE, which is not
            // treated as a failure.
            var watched = false
            override fun onRewardedVideoAdLoaded() {
                // A video that loaded but cannot be shown falls back to an interstitial.
                if (!rewarded.show()) interstitial()
            }

            override fun onRewardedVideoAdOpened() {}
            override fun onRewardedVideoStarted() {}
            override fun onRewardedVideoAdClosed() = finish(if (watched) Status.APPLIED else Status.NONE)
            override fun onRewarded(amount: Int) {
                watched = true
            }

            override fun onRewardedVideoAdLeftApplication() {}
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) = interstitial()
        })
    }

    private fun interstitial() {
        // A given interstitial is used as it is. A fresh one from AdsManager is first initialised
        // with the rewarded-interstitial unit id. With neither, the flow ends in noAd.
        val ad = interstitial ?: AdsManager.getInterstitialAd()
            ?.apply { init(activity, AdType.typeToId(activity, AdType.REWARDED_INTERSTITIAL)) } ?: return noAd()
        val show = { a: AbsInterstitialAd ->
            val shown = a.show(object : AbsInterstitialAd.AbsInterstitialEventListener {
                override fun onInterstitialAdShow(ad: AbsInterstitialAd) {}
                override fun onInterstitialAdClicked(ad: AbsInterstitialAd) {}
                override fun onInterstitialAdClosed() = finish(Status.APPLIED)
            })
            if (shown != AbsInterstitialAd.SHOW_SUCCEED) noAd()
        }
        if (ad.isAdReady()) show(ad)
        else ad.loadAd(object : AbsInterstitialAd.AbsInterstitialAdListener {
            override fun onInterstitialAdLoaded(ad: AbsInterstitialAd) = show(ad)
            override fun onInterstitialAdError(msg: String) = noAd()
        })
    }

    /**
     * The remote flag decides whether a missing ad still unlocks: APPLIED if it is on,
     * AD_NOT_DISPLAYED if it is off.
     */
    private fun noAd() = finish(if (RemoteConfig().getBoolean(RemoteConfig.UNLOCK_WHEN_AD_NOT_LOADED)) Status.APPLIED else Status.AD_NOT_DISPLAYED)

    private fun finish(status: Status) {
        val r = result ?: return
        // The callback is cleared before it is invoked, so a callback that calls start again keeps
        // its new callback, and any later event finds nothing to call.
        result = null
        r(status)
    }
}
