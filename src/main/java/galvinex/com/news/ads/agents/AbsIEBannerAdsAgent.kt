/*
 * Routes banner-ad calls to one of several banner agents picked from a semicolon-separated list of
 * agent-key and ad-id pairs. init walks the list from the start, skipping entries whose
 * display-count rule fails, then initialises the chosen agent and listens to it. On an error that
 * listener advances to the next entry and loads it; load and click events pass straight outward.
 * setAdListener must come before init for failures found during init to be reported.
 */
package galvinex.com.news.ads.agents

import android.content.Context
import android.view.View
import com.ss.common.Logger
import com.ss.common.ads.AbsBannerAdsAgent
import indi.shinado.piping.config.InternalConfigs

abstract class AbsIEBannerAdsAgent : AbsBannerAdsAgent {

    abstract fun getAgents(): Map<String, AbsBannerAdsAgent>

    private lateinit var configs: InternalConfigs
    private var listener: AbsBannerAdsAgent.AdListener? = null
    /**
     * Key into getAgents; empty until init selects an entry.
     */
    private var current: String = ""

    override fun init(context: Context, ids: String) {
        configs = InternalConfigs(context)
        // An empty ids string still yields one empty entry, which fails the format check below.
        ids.split(";").run {
            if (isNotEmpty())
                init(context, this, 0)
        }
    }

    // Each entry is "agent:id"; a third digit in the agent key shows it only every n-th display
    private fun init(context: Context, array: List<String>, index: Int) {
        log("init: $array, $index")
        array[index].split(":").apply {
            // Malformed entries end the search silently, without trying later entries or calling
            // the listener.
            if (size != 2) {
                log("error, wrong format")
                return
            }
            val displayTime = get(0)
            val id = get(1)

            // A key like "xy2" uses agent "xy" only when the id's displayed count is even: a count
            // of 3 gives 3 % 2 = 1 and skips ahead, a count of 4 gives 0 and selects it; the third
            // character must be a digit from 1 to 9.
            if (displayTime.length == 3) {
                val show = displayTime[2].toString().toInt()
                val showTimes = configs.getDisplayedTime(id)
                log("check display time: $displayTime, $id, $show, $showTimes")
                if (showTimes % show != 0) {
                    if (index + 1 < array.size) {
                        log("not ready to display, next")
                        init(context, array, index + 1)
                    }else {
                        log( "error, no agent")
                        // Only delivered when the listener was set before init.
                        listener?.onError(this@AbsIEBannerAdsAgent, "no agent")
                    }
                    return
                } else {
                    current = displayTime.substring(0, 2)
                }
            } else {
                current = displayTime
            }

            val currentAgent = getCurrentAgent()

            log("init: $current, $id, $currentAgent")

            // The local value is used for both init and the listener, so both go to the same agent
            // even if the map changes.
            currentAgent?.init(context, id)

            currentAgent?.setAdListener(object : AbsBannerAdsAgent.AdListener {
                override fun onError(ad: AbsBannerAdsAgent?, errorMsg: String?) {
                    log("error[$errorMsg], index: $index")
                    if (index + 1 < array.size) {
                        // Reset so that a skipped or malformed next entry leaves no agent, and the
                        // loadAd below then does nothing.
                        current = ""
                        init(context, array, index + 1)
                        // Restarts the failed load on the newly chosen agent; its own listener
                        // carries any further failure down the list.
                        getCurrentAgent()?.loadAd()
                    } else {
                        log("error, $errorMsg")
                        listener?.onError(this@AbsIEBannerAdsAgent, errorMsg)
                    }

                }

                override fun onAdLoaded(ad: AbsBannerAdsAgent?) {
                    log("onAdLoaded: $current")
                    listener?.onAdLoaded(this@AbsIEBannerAdsAgent)
                }

                override fun onAdClicked(ad: AbsBannerAdsAgent?) {
                    listener?.onAdClicked(this@AbsIEBannerAdsAgent)
                }
            })
        }
    }

    override fun display(
        context: Context,
        onImpression: () -> Unit
    ): View? {
        // Returns null when no agent is current.
        return getCurrentAgent()?.display(context, onImpression)
    }

    override fun setAdListener(listener: AbsBannerAdsAgent.AdListener?) {
        this.listener = listener
    }

    override fun onAdDisplayed() {
        getCurrentAgent()?.onAdDisplayed()
    }

    override fun loadAd() {
        log("loading... $current")
        getCurrentAgent()?.apply {
            loadAd()
        } ?: run {
            // No agent for the current key is turned into an error callback.
            listener?.onError (this@AbsIEBannerAdsAgent, "agentisnil")
        }
    }

    override fun destroy() {
        getCurrentAgent()?.destroy()
    }

    private fun getCurrentAgent() = getAgents()[current]

    private fun log(msg: String){
        Logger.d("IEBannerAdsAgent", msg)
    }

}
