package com.ss.common.ads

import android.content.Context
import android.view.View

// A banner ad source: init with a placement id, load, then display the banner view
interface AbsBannerAdsAgent {

    interface AdListener {
        fun onError(ad: AbsBannerAdsAgent?, errorMsg: String?)
        fun onAdLoaded(ad: AbsBannerAdsAgent?)
        fun onAdClicked(ad: AbsBannerAdsAgent?)
    }

    fun init(context: Context, id: String)
    fun setAdListener(adListener: AdListener?)
    fun loadAd()
    fun display(context: Context, onImpression: () -> Unit): View?
    fun onAdDisplayed()
    fun destroy()
}
