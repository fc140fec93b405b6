/*
 * Declares the contract for a full-screen ad. Two separate listener types split the loading
 * outcome from the display events, and show reports its result as an int code.
 */
package com.ss.common.ads

import android.content.Context

// A full-screen ad: init, load (listener told of load/error), show (returns one of SHOW_*)
interface AbsInterstitialAd {

    /**
     * These are the only result codes that show is declared to return.
     */
    companion object {
        const val SHOW_SUCCEED = 0
        const val SHOW_NOT_READY = 1
        const val SHOW_ERROR = 2
    }

    interface AbsInterstitialAdListener {
        fun onInterstitialAdLoaded(ad: AbsInterstitialAd)
        fun onInterstitialAdError(msg: String)
    }

    interface AbsInterstitialEventListener {
        fun onInterstitialAdShow(ad: AbsInterstitialAd)
        fun onInterstitialAdClicked(ad: AbsInterstitialAd)
        fun onInterstitialAdClosed()
    }

    fun init(context: Context, id: String)
    fun loadAd(listener: AbsInterstitialAdListener?)
    fun setLoadAdListener(listener: AbsInterstitialAdListener?)
    fun isAdReady(): Boolean
    fun show(listener: AbsInterstitialEventListener?): Int
    fun destroy()
}
