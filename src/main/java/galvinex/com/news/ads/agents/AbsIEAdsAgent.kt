/*
 * Wraps several ad agents behind one AbsAdsAgent and sends every call to whichever one is current.
 * init splits a semicolon-separated list of agent-key and ad-id pairs and walks it from the start,
 * skipping entries whose display-count rule is not met, then initialises the chosen agent and
 * attaches a listener to it. That listener passes load and click events outward; on an error it
 * moves to the next entry and loads it, so failures fall through the list in order. setAdListener
 * must be called before init for failures found during init to reach the caller.
 */
package galvinex.com.news.ads.agents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent
import indi.shinado.piping.config.InternalConfigs
import galvinex.com.ads.common.R
import galvinex.com.news.ads.applovin.ApplovinAdsAgent

abstract class AbsIEAdsAgent : AbsAdsAgent {

    /**
     * Subclasses supply the agents keyed by the short codes used in the ids string; every lookup
     * calls this again, so it sees the map as it is at that moment.
     */
    abstract fun getAgents(): Map<String, AbsAdsAgent>

    private lateinit var configs: InternalConfigs
    private var listener: AbsAdsAgent.AdListener? = null
    /**
     * Key of the agent in use, empty until init picks one; while it matches no map key, every
     * delegating method does nothing and loadAd reports an error.
     */
    private var current: String = ""

    override fun display(
        context: Context,
        parent: ViewGroup?,
        position: Int,
        onImpression: () -> Unit
    ): View? {
        // Applovin agents build their own view; any other agent gets the shared feed-ad layout
        // registered with the current agent for clicks, and in that branch onImpression is not
        // called here.
        val agent = getCurrentAgent()
        return if (agent is ApplovinAdsAgent) agent.display(context, parent, position, onImpression)
            else LayoutInflater.from(context).inflate(R.layout.item_news_feed_ad, parent, false).apply{registerViewForInteraction(this, position)}

    }

    override fun init(context: Context, ids: String) {
        configs = InternalConfigs(context)
        // split always returns at least one element, so an empty ids string reaches the parser as
        // one empty entry and stops at the format check.
        ids.split(";").run {
            if (isNotEmpty())
                init(context, this, 0)
        }
    }

    // Each entry is "agent:id"; a third digit in the agent key shows it only every n-th display
    private fun init(context: Context, array: List<String>, index: Int) {
        log("init: $array, $index")
        array[index].split(":").apply {
            // An entry without exactly one colon is logged and dropped, with no move to later
            // entries and no error sent to the listener.
            if (size != 2) {
                log("error, wrong format")
                return
            }
            val displayTime = get(0)
            val id = get(1)

            // A three-character key such as "ab3" means use agent "ab" only when this id's
            // displayed count is a multiple of 3: a count of 6 passes (6 % 3 = 0), and a count of
            // 4 leaves 1 and moves on to the next entry; the third character must be a digit from
            // 1 to 9.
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
                        // This reaches the outer listener only if setAdListener ran before init.
                        listener?.onError(this@AbsIEAdsAgent, "no agent")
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
            // If the key has no agent in the map, nothing is initialised here and a later loadAd
            // reports agentisnil.
            currentAgent?.init(context, id)

            getCurrentAgent()?.setAdListener(object : AbsAdsAgent.AdListener {
                override fun onError(ad: AbsAdsAgent?, errorMsg: String?) {
                    log("error[$errorMsg], index: $index")
                    if (index + 1 < array.size) {
                        // Clearing current first means that if the next entry is skipped or
                        // malformed, no agent is found, so the failed agent is not loaded again
                        // below.
                        current = ""
                        init(context, array, index + 1)
                        // init only prepares the next agent, so the failed load is restarted on it
                        // here; the listener that init attaches handles its failure by moving one
                        // entry further.
                        getCurrentAgent()?.loadAd()
                    } else {
                        log("error, $errorMsg")
                        listener?.onError(this@AbsIEAdsAgent, errorMsg)
                    }

                }

                override fun onAdLoaded(ad: AbsAdsAgent?) {
                    log("onAdLoaded: $current")
                    listener?.onAdLoaded(this@AbsIEAdsAgent)
                }

                override fun onAdClicked(ad: AbsAdsAgent?) {
                    listener?.onAdClicked(this@AbsIEAdsAgent)
                }
            })
        }
    }

    override fun setAdListener(listener: AbsAdsAgent.AdListener?) {
        this.listener = listener
    }

    override fun registerViewForInteraction(view: View, position: Int) {
        getCurrentAgent()?.registerViewForInteraction(view, position)
    }

    override fun unregisterView() {
        getCurrentAgent()?.unregisterView()
    }

    override fun onAdDisplayed() {
        getCurrentAgent()?.onAdDisplayed()
    }

    override fun loadAd() {
        log("loading... $current")
        getCurrentAgent()?.apply {
            loadAd()
        } ?: run {
            listener?.onError (this@AbsIEAdsAgent, "agentisnil")
        }
    }

    override fun destroy() {
        getCurrentAgent()?.destroy()
    }

    private fun getCurrentAgent() = getAgents()[current]

    private fun log(msg: String){
        Logger.d("IEAdsAgent", msg)
    }

}
