/*
 * Wraps another interstitial so that a load request on an ad that is already ready gets a loaded
 * callback at once, while an ad that is not ready gets the listener handed on so it reports later;
 * showing, readiness and destruction pass straight to the wrapped ad.
 */
package galvinex.com.news.ads.ie

import android.content.Context

import com.ss.common.Logger
import com.ss.common.ads.AbsInterstitialAd

class CachedInterstitialAdsAgent
/**
 * Wraps one single interstitial so that an already loaded ad is reported as loaded right away.
 * @param ad
 */
(val ad: AbsInterstitialAd) : AbsInterstitialAd {

    override fun init(context: Context, id: String) {

    }

    override fun loadAd(listener: AbsInterstitialAd.AbsInterstitialAdListener?) {
        if (ad.isAdReady()) {
            log("ad is ready")
            // Passes this wrapper rather than the inner ad, so the caller keeps working through
            // the wrapper.
            listener?.onInterstitialAdLoaded(this)
        } else {
            log("ad is not ready")
            ad.setLoadAdListener(listener)
        }

    }

    override fun setLoadAdListener(listener: AbsInterstitialAd.AbsInterstitialAdListener?) {

    }

    override fun show(listener: AbsInterstitialAd.AbsInterstitialEventListener?): Int {
        return ad.show(listener)
    }

    override fun isAdReady(): Boolean {
        return ad.isAdReady()
    }

    override fun destroy() {
        ad.destroy()
    }

    private fun log(msg: String) {
        Logger.d("IEIAd@CacheAgent", msg)
    }
}
