package com.ss.common.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup

// A native ad source: init with a placement id, load, then display the loaded ad as a view
interface AbsAdsAgent {

    interface AdListener {
        fun onError(ad: AbsAdsAgent?, errorMsg: String?)
        fun onAdLoaded(ad: AbsAdsAgent?)
        fun onAdClicked(ad: AbsAdsAgent?)
    }

    fun init(context: Context, id: String)
    fun setAdListener(adListener: AdListener?)
    fun loadAd()
    fun display(context: Context, parent: ViewGroup?, index: Int, onImpression: () -> Unit): View?
    fun onAdDisplayed()
    fun registerViewForInteraction(view: View, index: Int)
    fun unregisterView()
    fun destroy()
}
