/*
 * Shows AppLovin MAX native ads through the AbsAdsAgent interface. init must run first, because it
 * casts the context to an Activity and creates the loader that every other method uses, including
 * setAdListener when it attaches its callback. Each loadAd builds a fresh, empty native view and
 * asks the loader to fill it. When a load succeeds, the callback destroys the previous ad and
 * keeps the new ad and its filled view. display only hands back that stored view, so it depends on
 * a load having succeeded before it is called.
 */
package galvinex.com.news.ads.applovin

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.ss.berris.analystics.Analystics
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent

import galvinex.com.ads.common.R

class ApplovinAdsAgent : AbsAdsAgent {

    /**
     * Set in init, so setAdListener, loadAd and destroy throw UninitializedPropertyAccessException
     * if they are called before it.
     */
    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * This field and loadedNativeAd both hold the result of the latest successful load, and
     * onNativeAdLoaded replaces them together.
     */
    private var nativeAdView: MaxNativeAdView? =null
    private var loadedNativeAd: MaxAd? = null
    private lateinit var context: Activity

    override fun init(context: Context, id: String) {
        // Throws ClassCastException for a non-Activity context; the loader and every view built in
        // createNativeAdView use this Activity.
        this.context = context as Activity
        log("init -> $id")
        nativeAdLoader = MaxNativeAdLoader(id, context)
        // Revenue callbacks are received but ignored.
        nativeAdLoader.setRevenueListener { }
    }

    private fun report(value: String) {
        Analystics.report(context, "ALAds", value)
    }

    override fun setAdListener(adListener: AbsAdsAgent.AdListener?) {
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd?) {
                super.onNativeAdLoaded(adView, ad)
                log("loaded")
                report("loaded")
                // release the previously loaded ad before keeping the new one
                if (loadedNativeAd != null)
                    nativeAdLoader.destroy(loadedNativeAd)

                loadedNativeAd = ad
                nativeAdView = adView
                // The fields are updated before the caller is told, so a display call made from
                // inside onAdLoaded returns the new view.
                adListener?.onAdLoaded(this@ApplovinAdsAgent)
            }

            override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                report("failed")
                log("failed: $adUnitId")
                super.onNativeAdLoadFailed(adUnitId, error)
                // The ad unit id, not the MaxError code, is what reaches the caller as the error
                // value.
                adListener?.onError(this@ApplovinAdsAgent, adUnitId)
            }
        })
    }

    /**
     * Maps each native asset (title, body, advertiser, icon, media, options, call to action) to a
     * view id in native_ad_applovin; the SDK fills these views when the ad loads.
     */
    private fun createNativeAdView(): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_ad_applovin)
            .setTitleTextViewId(R.id.native_title)
            .setBodyTextViewId(R.id.native_text)
            .setAdvertiserTextViewId(R.id.native_advertiser)
            .setIconImageViewId(R.id.native_icon_image)
            .setMediaContentViewGroupId(R.id.native_media_group)
            .setOptionsContentViewGroupId(R.id.native_option_viewgroup)
            .setCallToActionButtonId(R.id.native_cta)
            .build()
        return MaxNativeAdView(binder, context)
    }

    override fun onAdDisplayed() {
    }

    /**
     * parent, index and onImpression are ignored; the !! throws NullPointerException when no load
     * has succeeded yet.
     */
    override fun display(context: Context, parent: ViewGroup?, index: Int, onImpression: () -> Unit): View {
        log("display")
        report("display")
        return nativeAdView!!
    }

    override fun loadAd() {
        log("load")
        Analystics.report(context,"AdsAgent", "load")
        nativeAdLoader.loadAd(createNativeAdView())
    }

    override fun destroy() {
        log("destroy")
        // The kept ad is released before the loader itself.
        nativeAdLoader.destroy(loadedNativeAd)
        nativeAdLoader.destroy()
    }

    override fun registerViewForInteraction(view: View, index: Int) {
    }

    override fun unregisterView() {
    }

    private fun log(msg: String) {
        Logger.d("ApplovinAds", msg)
    }
}
