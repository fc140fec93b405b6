/*
 * Wraps an AppLovin MAX banner view behind AbsBannerAdsAgent. init creates the MaxAdView only for
 * an Activity context and sizes it to full width at adaptive banner height. setAdListener, loadAd
 * and destroy all go through the nullable view, so they do nothing until init has created it.
 * setAdListener has to be called after init for its callbacks to be attached at all. A failed load
 * destroys the view before the error code is passed on.
 */
package galvinex.com.news.ads.applovin

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ss.common.Logger
import com.ss.common.ads.AbsBannerAdsAgent

class ApplovinBannerAdsAgent : AbsBannerAdsAgent {

    private var adView: MaxAdView? = null

    override fun display(context: Context, onImpression: () -> Unit): View {
        // Throws NullPointerException if init was never called or was given a non-Activity
        // context.
        return adView!!
    }

    override fun onAdDisplayed() {
    }

    override fun setAdListener(adListener: AbsBannerAdsAgent.AdListener?) {
        adView?.setListener(object : MaxAdViewAdListener {
            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                // A missing error is reported as -1, and the code is passed on as a string.
                val code = error?.code ?: -1
                log("failed to load: $code")
                // The view is destroyed but the field still references it, so display can return
                // the destroyed view.
                destroy()
                adListener?.onError(this@ApplovinBannerAdsAgent, code.toString())
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                log("ad display failed")
            }

            override fun onAdLoaded(ad: MaxAd?) {
                log("ad loaded")
                adListener?.onAdLoaded(this@ApplovinBannerAdsAgent)
            }

            override fun onAdHidden(ad: MaxAd?) {
            }

            override fun onAdClicked(ad: MaxAd?) {
                log("ad clicked")
            }

            override fun onAdExpanded(ad: MaxAd?) {
            }

            override fun onAdCollapsed(ad: MaxAd?) {
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                log("ad displayed")
            }
        })
    }

    override fun destroy() {
        adView?.destroy()
    }

    override fun loadAd() {
        adView?.loadAd()
    }

    override fun init(context: Context, id: String) {
        // Any other context leaves adView null, which turns the other calls into no-ops, except
        // display.
        if(context !is Activity) return
        log("init: $id")
        adView = MaxAdView(id, context)
        // Converts the adaptive height from dp to pixels; for example, 50 dp on a 2.0 density
        // screen gives 100 px.
        val heightPx = AppLovinSdkUtils.dpToPx(context, MaxAdFormat.BANNER.getAdaptiveSize(context).height)
        adView!!.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
        // Turns on adaptive banners in the SDK, which matches the adaptive height set above.
        adView!!.setExtraParameter("adaptive_banner", "true")
        adView!!.setRevenueListener { ad -> log("on revenue") }
    }

    private fun log(msg: String) {
        Logger.d("applovinBanner", msg)
    }
}
