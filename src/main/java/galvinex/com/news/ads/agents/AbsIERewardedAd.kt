/*
 * Loads a rewarded ad by trying a semicolon-separated list of agent-key and ad-id pairs in order
 * until one succeeds. Each attempt sets the current key and wraps the caller's listener so that a
 * load failure silently starts the next entry, while every other event is passed through
 * unchanged. show and the lifecycle calls then go to the agent that was tried last.
 */
package galvinex.com.news.ads.agents

import android.content.Context
import com.ss.common.Logger
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.RewardedAdListener

abstract class AbsIERewardedAd : AbsRewardedAd {
    private var listener: RewardedAdListener? = null

    private var current: String = ""

    /**
     * Maps each key used in the ids string to the rewarded agent that loads it.
     */
    abstract fun getAgents(): Map<String, AbsRewardedAd>

    override fun load(
        context: Context,
        ids: String,
        listener: RewardedAdListener?
    ) {
        // An empty ids string becomes one empty entry and fails with code -2.
        ids.split(";").apply {
            log("init: $this")
            load(context, 0, this, listener)
        }

    }

    // Tries each "agent:id" entry in turn until one loads
    private fun load(
        context: Context,
        index: Int,
        array: List<String>,
        listener: RewardedAdListener?
    ) {
        // Code -1 means every entry was tried without a load; for "a:1;b:2" it comes after both
        // agents fail.
        if (index >= array.size) {
            log("no more next")
            listener?.onRewardedVideoAdFailedToLoad(-1)
        } else {
            val sequence = array[index]
            // An empty entry, such as the middle one in "a:1;;b:2", ends the search with -2
            // instead of skipping to later entries.
            if (sequence.isEmpty()) {
                listener?.onRewardedVideoAdFailedToLoad(-2)
                return
            }

            sequence.split(":").apply {
                // Each entry needs a colon; without one, get(1) throws.
                current = get(0)
                val id = get(1)
                log("loading... $index. $current -> $id")
                // If the key has no agent, the whole call is null and the elvis branch below tries
                // the next entry at once.
                getCurrentAgent()?.load(context, id, object : RewardedAdListener {
                    override fun onRewardedVideoAdLoaded() {
                        log("loaded: $id ")
                        listener?.onRewardedVideoAdLoaded()
                    }

                    override fun onRewardedVideoAdOpened() {
                        listener?.onRewardedVideoAdOpened()
                    }

                    override fun onRewardedVideoStarted() {
                        listener?.onRewardedVideoStarted()
                    }

                    override fun onRewardedVideoAdClosed() {
                        listener?.onRewardedVideoAdClosed()
                    }

                    override fun onRewarded(amount: Int) {
                        listener?.onRewarded(amount)
                    }

                    override fun onRewardedVideoAdLeftApplication() {
                        listener?.onRewardedVideoAdLeftApplication()
                    }

                    // The failure is not passed to the caller; only the final -1 is, after all
                    // entries.
                    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                        log("failed: $id -> $errorCode. loading next....${index+1}")
                        load(context, index + 1, array, listener)
                    }

                    override fun onRewardedVideoCompleted() {
                        listener?.onRewardedVideoCompleted()
                    }
                }) ?: load(context, index + 1, array, listener)
            }
        }
    }

    override fun show(): Boolean {
        // false both when no agent is current and when the current one declines to show.
        return getCurrentAgent()?.show() ?: false
    }

    override fun onResume(context: Context) {
        getCurrentAgent()?.onResume(context)
    }

    override fun onPause(context: Context) {
        getCurrentAgent()?.onPause(context)
    }

    override fun onDestroy(context: Context) {
        getCurrentAgent()?.onDestroy(context)
    }

    private fun getCurrentAgent() = getAgents()[current]

    private fun log(msg: String){
        Logger.d("IERewardedAd", msg)
    }

}
