/*
 * Wraps an AppLovin MAX native ad loader as a banner agent: `init` creates the loader and keeps
 * the context as an Activity, `setAdListener` installs the load callbacks, `loadAd` builds a fresh
 * native view and requests an ad into it, and `display` hands back whatever view the last
 * successful load produced. The loader, the latest ad and its view are shared fields, so calls
 * must run in that order. `init` must come before `setAdListener`, `loadAd` or `destroy`, because
 * touching the unset lateinit loader throws.
 */
package galvinex.com.news.ads.applovin

import android.app.Activity
import android.content.Context
import android.view.View

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.Methods
import com.ss.common.Logger
import com.ss.common.ads.AbsBannerAdsAgent
import com.ss.common.ads.AbsBannerAdsAgent.AdListener

import configs.RemoteConfig

import galvinex.com.ads.common.R

class ApplovinNativeBannerAd : AbsBannerAdsAgent {

    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * Latest ad from the loader, kept so it can be destroyed when a newer ad replaces it or when
     * `destroy` runs.
     */
    private var loadedNativeAd: MaxAd? = null
    /**
     * Set only in `init` through a cast, so passing a non-Activity context there throws
     * `ClassCastException`.
     */
    private lateinit var context: Activity

    /**
     * Stays null until the first successful load, and is then replaced on each later load.
     */
    private var nativeAdView: MaxNativeAdView?= null

    private fun report(value: String){
        Analystics.report(context,"ANAds", value)
    }

    override fun init(context: Context, id: String) {
        this.context = context as Activity
        log("init -> $id")

        nativeAdLoader = MaxNativeAdLoader(id, context)
        nativeAdLoader.setRevenueListener {
            log("on revenue")
        }
    }



    override fun onAdDisplayed() {

    }

    override fun setAdListener(adListener: AdListener?) {
        // Installing a listener replaces the loader's previous one, so only the last `AdListener`
        // passed in gets callbacks.
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener(){

            override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd?) {
                super.onNativeAdLoaded(adView, ad)
                report("loaded")
                log("loaded")

                // The older ad is destroyed before the new one is stored, so at most one loaded ad
                // is held.
                if (loadedNativeAd != null) {
                    nativeAdLoader.destroy(loadedNativeAd)
                }

                // Save ad for cleanup.
                loadedNativeAd = ad

                nativeAdView = adView

                adListener?.onAdLoaded(this@ApplovinNativeBannerAd)
            }

            override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError?) {
                super.onNativeAdLoadFailed(adUnitId, error)
                log("failed: $adUnitId, ${error?.message}")

                if (error != null) {
                    // The empty name marks the top-level error, and each mediated network's error
                    // is then logged under its network name.
                    logWaterfall("", error)
                }

                adListener?.onError(this@ApplovinNativeBannerAd, adUnitId)
            }

            private fun logWaterfall(name: String, error: MaxError){
                log("error from: $name -> ${error.code}: ${error.message}")
                // Recurses into every network response, and each nested error's own waterfall is
                // walked as well.
                error.waterfall?.networkResponses?.forEach {
                        i -> logWaterfall(i.mediatedNetwork.name, i.error)
                }
            }

        })
    }

    private fun createNativeAdView(): MaxNativeAdView {

        val config = RemoteConfig()
        // This remote flag picks both the layout and whether a media view group is bound.
        val useLarge = config.getBoolean(RemoteConfig.USE_LARGE_NATIVE_BANNER)


        val layout = if(useLarge){
            R.layout.layout_native_banner_large
        } else {
            R.layout.layout_native_banner
        }

        val builder = MaxNativeAdViewBinder.Builder(layout)
            .setTitleTextViewId(R.id.native_title)
            .setBodyTextViewId(R.id.native_text)
            .setAdvertiserTextViewId(R.id.native_advertiser)
            .setIconImageViewId(R.id.native_icon_image)

        // Only the large layout has a media group
        if(useLarge){
            builder.setMediaContentViewGroupId(R.id.native_media_group)
        }

        builder.setOptionsContentViewGroupId(R.id.native_option_viewgroup)
            .setCallToActionButtonId(R.id.native_cta)

        val binder: MaxNativeAdViewBinder = builder.build()
        // Built from the Activity kept by `init`, so each `loadAd` call gets a new view.
        return MaxNativeAdView(binder, context)
    }


    override fun display(context: Context, onImpression: () -> Unit): View? {
        log("display")
        // Returns null until a load succeeds, and `onImpression` is never invoked here.
        return nativeAdView
    }

    override fun loadAd() {
        log("load")
        // In the test version no request is sent, so neither load callback fires.
        if(Methods.isTestVersion()) return

        nativeAdLoader.loadAd(createNativeAdView())
    }


    override fun destroy() {
        log("destroy")
        // Frees the held ad, which may still be null, before tearing down the loader itself.
        nativeAdLoader.destroy(loadedNativeAd)
        nativeAdLoader.destroy()
    }

    private fun log(msg: String){

        Logger.d("ApplovinNativeBanner", msg)
    }
}
