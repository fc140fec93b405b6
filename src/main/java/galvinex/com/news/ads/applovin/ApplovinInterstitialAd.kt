/*
 * Wraps an AppLovin MAX interstitial behind AbsInterstitialAd. init stores the context and id and
 * creates the SDK interstitial only for an Activity. loadAd resets the adResponsed flag and
 * installs a listener. That listener sends load results to the adListener passed to loadAd, and
 * sends display, click and close events to the eventListener stored by show. When remote config
 * enables it, loadAd also arms a timeout, then requests the ad. show plays the ad only if the SDK
 * reports it ready, and returns a status code saying whether it did. The adResponsed flag is
 * shared between the load callbacks and the delayed timeout check.
 */
package galvinex.com.news.ads.applovin

import android.app.Activity
import android.content.Context
import android.os.Handler

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.Methods
import com.ss.common.Logger
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AbsInterstitialAd.AbsInterstitialEventListener

import configs.RemoteConfig

class ApplovinInterstitialAd : AbsInterstitialAd {
    private val TAG = "ApplovinInterstitialAd"
    /**
     * Null until init receives an Activity; the safe calls below then skip the listener, load and
     * destroy.
     */
    private var adRequester: MaxInterstitialAd? = null
    private var eventListener: AbsInterstitialEventListener? = null
    private val remoteConfig = RemoteConfig()
    /**
     * Set to true by either load callback; the timeout check reads it to tell whether any result
     * has arrived.
     */
    private var adResponsed = false
    private var id = ""
    /**
     * Both settings are read once when the object is constructed, so later config changes do not
     * affect an existing instance.
     */
    private val USE_TIMEOUT = remoteConfig.getBoolean(RemoteConfig.INTERSTITIAL_MANUAL_TIMEOUT)
    private val TIMEOUT = remoteConfig.getInt(RemoteConfig.INTERSTITIAL_TIMEOUT_MS)
    private var context: Context? = null


    /**
     * Each loadAd call installs its own listener, which replaces the one set here.
     */
    override fun setLoadAdListener(adListener: AbsInterstitialAd.AbsInterstitialAdListener?) {
        Logger.d(TAG, "setLoadAdListener. adRequester == null? ${adRequester == null}")
        adRequester?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                Logger.d(TAG, "loaded")
                adResponsed = true
                adListener?.onInterstitialAdLoaded(this@ApplovinInterstitialAd)
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                val errorCode = error?.code ?: -1
                adResponsed = true
                Logger.d(TAG, "failed: $errorCode")
                adListener?.onInterstitialAdError(errorCode.toString())
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                eventListener?.onInterstitialAdShow(this@ApplovinInterstitialAd)
            }

            override fun onAdHidden(ad: MaxAd?) {
                eventListener?.onInterstitialAdClosed()
            }

            override fun onAdClicked(ad: MaxAd?) {
                eventListener?.onInterstitialAdClicked(this@ApplovinInterstitialAd)
            }

        })
    }

    override fun isAdReady(): Boolean {
        // Without a requester there is nothing to show; otherwise readiness comes from the SDK.
        return if (adRequester == null) false else adRequester!!.isReady()
    }

    override fun init(context: Context, id: String) {
        this.context = context
        this.id = id;
        if (context is Activity) {
            adRequester = MaxInterstitialAd(id, context)
        }
        Logger.d(TAG, "init: ${this.id} -> $adRequester")
    }

    override fun loadAd(adListener: AbsInterstitialAd.AbsInterstitialAdListener?) {
        Logger.d(TAG, "loading ad -> $adRequester")
        // Test versions return before any request, so adListener is never called for them.
        if (Methods.isTestVersion()) {
            return
        }
        // Resetting the flag means a result from an earlier request does not stop this timeout
        // from firing.
        adResponsed = false
        adRequester?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                Logger.d(TAG, "loaded")
                adResponsed = true
                adListener?.onInterstitialAdLoaded(this@ApplovinInterstitialAd)
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                val errorCode = error?.code ?: -1
                adResponsed = true
                Logger.d(TAG, "failed: $errorCode")
                adListener?.onInterstitialAdError(errorCode.toString())
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                // Routed to whatever listener the latest show call stored, or nowhere if show has
                // not been called yet.
                eventListener?.onInterstitialAdShow(this@ApplovinInterstitialAd)
            }

            override fun onAdHidden(ad: MaxAd?) {
                eventListener?.onInterstitialAdClosed()
            }

            override fun onAdClicked(ad: MaxAd?) {
                eventListener?.onInterstitialAdClicked(this@ApplovinInterstitialAd)
            }

        })
        // report a timeout if no load result arrived within the configured delay
        if (USE_TIMEOUT)
            // The no-argument Handler binds to the calling thread's Looper, so loadAd needs a
            // thread that has one. For example, with TIMEOUT = 3000, the check runs 3 s after
            // loadAd; if neither load callback has fired by then, it reports "timeout" and
            // destroys the requester.
            Handler().postDelayed({
                if (!adResponsed) {
                    Analystics.report(context, "Timeout", "MoPub")
                    Logger.d(TAG, "time out")
                    adListener?.onInterstitialAdError("timeout")
                    destroy()
                }
            }, TIMEOUT.toLong())
        adRequester?.loadAd()
    }

    override fun show(listener: AbsInterstitialEventListener?): Int {
        Logger.d(TAG, "show")
        // The listener is replaced even when the ad is not ready and nothing is shown.
        eventListener = listener
        if (isAdReady()) {
            adRequester!!.showAd()
            return AbsInterstitialAd.SHOW_SUCCEED
        }
        return AbsInterstitialAd.SHOW_NOT_READY
    }

    override fun destroy() {
        adRequester?.destroy()
    }

}
