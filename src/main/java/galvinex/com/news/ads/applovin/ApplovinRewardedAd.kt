/*
 * Loads an AppLovin MAX rewarded ad and relays its SDK callbacks to a `RewardedAdListener`. `load`
 * needs an Activity; any other context makes it return early without loading or notifying the
 * listener. `show` only plays an ad that the SDK reports as ready, and `onDestroy` releases the
 * current ad. Clicks, display and a display failure are logged or ignored rather than forwarded.
 */
package galvinex.com.news.ads.applovin

import android.app.Activity
import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ss.common.Logger
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.RewardedAdListener

class ApplovinRewardedAd : AbsRewardedAd {

    private var rewardedAd: MaxRewardedAd? = null

    override fun load(context: Context, id: String, adListener: RewardedAdListener?) {
        log("loading: $id")

        if(context !is Activity) {
            log("$context is not Activity")
            return
        }

        // `getInstance` is keyed by ad unit id and Activity, and a second `load` call overwrites
        // this reference and installs a new listener.
        rewardedAd = MaxRewardedAd.getInstance(id, context)
        rewardedAd!!.setListener(object : MaxRewardedAdListener {

            override fun onAdLoaded(ad: MaxAd?) {
                log("load succeed")
                adListener?.onRewardedVideoAdLoaded()
            }

            override fun onAdHidden(ad: MaxAd?) {
                log("ad closed")
                adListener?.onRewardedVideoAdClosed()
            }

            override fun onAdClicked(ad: MaxAd?) {
                log("clicked")
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                // When the SDK passes no error object, the listener receives -1 as the code.
                val code = error?.code ?: -1
                log("load failed: $code")
                adListener?.onRewardedVideoAdFailedToLoad(code)
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {

            }

            override fun onAdDisplayed(ad: MaxAd?) {
                log("displayed")
            }

            override fun onRewardedVideoStarted(ad: MaxAd?) {
                log("ad started")
                adListener?.onRewardedVideoStarted()
            }

            override fun onRewardedVideoCompleted(ad: MaxAd?) {
                log("complete")
                adListener?.onRewardedVideoCompleted()
            }

            override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
                log("get reward")
                // The `MaxReward` argument is not read, so the listener always receives 10.
                adListener?.onRewarded(10)
            }

        })

        rewardedAd!!.loadAd()
    }

    override fun show(): Boolean {

        // Returns false when `load` never ran, when it ran with a non-Activity context, or when
        // the ad has not finished loading.
        if(rewardedAd == null || !rewardedAd!!.isReady){
            return false
        }

        rewardedAd?.showAd()
        // True means `showAd` was requested, not that the ad actually displayed.
        return true
    }

    override fun onPause(context: Context) {

    }

    override fun onResume(context: Context) {

    }

    override fun onDestroy(context: Context) {
        // Does nothing when no ad was created.
        rewardedAd?.destroy()
    }

    private fun log(msg: String){
        Logger.d("ApplovinReward", msg)
    }
}
