/*
 * Adapts an in-app campaign to the banner agent interface. init maps the id to a remote config key
 * and builds an empty container. loadAd then asks the hosting context, if it is a campaign bridge,
 * to fill that container and report loaded, error or click back to the listener set earlier. init
 * must run before loadAd or display, since both use its lateinit fields.
 */
package galvinex.com.news.ads.inhouse

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.ss.common.Logger
import com.ss.common.ads.AbsBannerAdsAgent

import configs.RemoteConfig

import indi.shinado.piping.bridge.ICampaign
import indi.shinado.piping.bridge.ICampaignBridge

/**
 * A wrapper for Campaign
 */
class CampaignBannerAd() : AbsBannerAdsAgent , ICampaign {
    private lateinit var view: FrameLayout
    private lateinit var context: Context
    private var listener: AbsBannerAdsAgent.AdListener? = null
    private lateinit var remoteKey: String

    override fun init(context: Context, id: String) {
        this.context = context
        // Two known ids map to RemoteConfig keys; any other id is used as the key itself.
        remoteKey = when(id){
            "campaign_banner" -> RemoteConfig.CAMPAIGN_BANNER
            "campaign_banner_h_cpm" -> RemoteConfig.CAMPAIGN_BANNER_HIGH_ECPM
            else -> id
        }
        Logger.d("CampaignHelper", "init: $remoteKey")
        view = FrameLayout(context, null)
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun setAdListener(listener: AbsBannerAdsAgent.AdListener?) {
        this.listener = listener
    }

    override fun display(context: Context, onImpression: () -> Unit): View {
        return view
    }

    override fun loadAd() {
        // When the context is not a bridge nothing happens, and the listener hears neither success
        // nor error.
        if (context is ICampaignBridge){
            (context as ICampaignBridge).displayCampaign(view, remoteKey, "adb", 4,
                    {listener?.onAdLoaded(this)},
                    {listener?.onError(this, "no campaign")},
                    {listener?.onAdClicked(this)})

        }
    }

    override fun onAdDisplayed() {

    }

    override fun destroy() {

    }
}
