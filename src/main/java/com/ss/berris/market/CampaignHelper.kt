/*
 * pick filters the campaigns of a key by the display count and last display time kept in
 * InternalConfigs, then takes the highest priority, breaking ties by fewer displays.
 * displayCampaign either fills a ViewGroup with a campaign view or, with no parent, starts
 * InterstitialCampaignActivity. A click on the cta reports, can mark the campaign as not to show
 * again, and opens a dialog or the url. displayThemes shows locally stored campaign themes at
 * once, then fetches from the backend when any id has no local theme.
 */
package com.ss.berris.market

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.PremiumDialog
import com.activeandroid.query.Select
import com.bravonex.CampaignThemeHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.WebsiteUtil
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.themes.ApplyDefaultThemeHelper
import com.ss.berris.themes.Theme2
import com.ss.common.WrapImageLoader
import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory

/**
 * Shows the in-house campaigns configured under a remote key (see [Campaign]): in a view, in [parent] when given,
 * else full screen in [InterstitialCampaignActivity]; and the campaign themes in a list.
 */
class CampaignHelper(val context: Activity, val bPref: BerrisPreference, val parent: ViewGroup? = null) {

    /**
     * Holds the per-campaign display counts, last display times and do-not-show marks that pick
     * and the click handler read and write.
     */
    private val configs = InternalConfigs(context)

    /** The campaign of [key] to show now: not shown more than its maxTries, its interval (minutes) passed, highest priority first. */
    private fun pick(key: String): Campaign? = Campaign.getInstances(context, key).filter {
        (it.maxTries <= 0 || configs.getCampaignDisplayTimes(it.id) < it.maxTries) &&
                System.currentTimeMillis() - configs.getCampaignLastDisplayTime(it.id) >= it.interval * 60000L
    }.sortedWith(compareByDescending<Campaign> { it.priority }.thenBy { configs.getCampaignDisplayTimes(it.id) }).firstOrNull()

    fun displayCampaign(key: String, from: String, onSucceed: () -> Unit, onFailed: () -> Unit) {
        // With a parent, uses the view variant with LAYOUT_LARGE; its onClicked stays the empty
        // default.
        if (parent != null) return displayCampaign(context, key, parent, LAYOUT_LARGE, from, onSucceed, onFailed)
        // pick works like this: maxTries 3 with 3 displays excludes a campaign; maxTries 0 or less
        // means no limit; interval 30 needs 1,800,000 ms since the last display. No eligible
        // campaign means onFailed runs and nothing starts.
        val campaign = pick(key) ?: return onFailed()
        InterstitialCampaignActivity.start(context, from, campaign)
        // onSucceed runs right after the activity is started.
        onSucceed()
    }

    fun displayCampaign(activity: Activity, key: String, parent: ViewGroup, type: Int, from: String,
                        onSucceed: () -> Unit, onFailed: () -> Unit, onClicked: () -> Unit = {}) {
        // On failure the parent's views are left untouched.
        val campaign = pick(key) ?: return onFailed()
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_campaign, parent, false)
        view.findViewById<TextView>(R.id.campaign_title).text = campaign.title
        view.findViewById<TextView>(R.id.campaign_content).text = campaign.content
        val banner = view.findViewById<ImageView>(R.id.campaign_banner)
        // The banner is loaded only in the large layout and when the campaign has a non-empty
        // banner url; otherwise it is hidden.
        if (type == LAYOUT_LARGE && campaign.banner.isNotEmpty()) displayImage(activity, campaign.banner, banner)
        else banner.visibility = View.GONE
        val cta = view.findViewById<TextView>(R.id.campaign_cta)
        cta.text = campaign.cta
        cta.setOnClickListener {
            report(activity, campaign.id, from, "click")
            // A non-persistent campaign gets doNotShowCampaign on its first click.
            if (!campaign.persistent) configs.doNotShowCampaign(campaign.id)
            if (campaign.url.startsWith("dialog://")) showDialog(activity, campaign) else WebsiteUtil.start(activity, campaign.url)
            onClicked()
        }
        // Removing the old children leaves the parent holding only this campaign view.
        parent.removeAllViews()
        parent.addView(view)
        // The display time is recorded once the view is placed, and it feeds pick's interval
        // check.
        configs.updateCampaignLastDisplayTime(campaign.id)
        report(activity, campaign.id, from, "show")
        onSucceed()
    }

    /** Lists the campaign themes in [view]; a click applies the theme (they are free) and calls [then]. */
    fun displayThemes(billingManager: IBillManager?, view: RecyclerView, from: String, vertical: Boolean, then: (Boolean) -> Unit) {
        // The order of these ids also sets the order of the fetched list below.
        val ids = CampaignThemeHelper.getCampaignThemeIds(context)
        val adapter = object : BaseQuickAdapter<Theme2, BaseViewHolder>(R.layout.item_campaign_theme, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: Theme2) =
                WrapImageLoader.getInstance().displayImage(item.previewUrl, helper.getView<ImageView>(R.id.campaign_banner))
        }
        // vertical picks the list direction; items are never laid out in reverse.
        view.layoutManager = LinearLayoutManager(context, if (vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        view.adapter = adapter
        view.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(a: BaseQuickAdapter<*, *>, v: View, position: Int) {
                val theme = adapter.getItem(position) ?: return
                report(context, "theme_${theme.sId}", from, "click")
                // doApply runs only when available is true and apply4free returns false;
                // then(true) follows any tap on an existing item.
                if (ApplyDefaultThemeHelper.available(context, theme) && !ApplyDefaultThemeHelper.apply4free(context, theme))
                    ApplyDefaultThemeHelper.doApply(context, theme, from)
                then(true)
            }
        })
        // Reads every stored Theme2 row through ActiveAndroid and keeps those whose sId is among
        // the campaign ids; they are shown at once.
        val local = Select().from(Theme2::class.java).execute<Theme2>().filter { it.sId in ids }
        adapter.setNewData(local)
        // The fetch is skipped when every id has a local theme. For example, with ids [a, b] and
        // only a stored locally, the fetch runs.
        if (ids.all { id -> local.any { it.sId == id } }) return
        // Builds one OR query with an equalTo("cId", id) clause for each id.
        SaasFactory.getThemes(context).or(*ids.map { SaasFactory.getThemes(context).equalTo("cId", it) }.toTypedArray()).find(object : IFoundCallback {
            // The fetched themes replace the list, ordered by their position in ids; those not
            // equal to a local theme are saved. A null result sets an empty list.
            override fun found(objects: List<ISObject>?) =
                adapter.setNewData(objects.orEmpty().map { Theme2(it).apply { if (this !in local) save() } }.sortedBy { ids.indexOf(it.sId) })

            // On failure the local themes stay shown.
            override fun onFailed(msg: String?) = Unit
        })
    }

    companion object {
        /**
         * The only type value shown that lets displayCampaign load a banner.
         */
        const val LAYOUT_LARGE = 2

        fun displayImage(context: Context, url: String, imageView: ImageView) =
            WrapImageLoader.getInstance().displayImage(url, imageView)

        /** A "dialog://premium" campaign opens the premium offer; other dialog campaigns show their text. */
        fun showDialog(context: Context, campaign: Campaign) {
            if (context is Activity && campaign.url == "dialog://premium") PremiumDialog.show(context, "cp_${campaign.id}")
            else AlertDialog.Builder(context, com.ss.views.R.style.MGDialog).setTitle(campaign.title)
                .setMessage(campaign.content).setPositiveButton(com.ss.arison.R.string.ok, null).show()
        }

        /**
         * The label joins from and id, so from "home" with id "c1" gives "home_c1".
         */
        fun report(context: Context, id: String, from: String, msg: String) =
            Analystics.report(context, "Campaign", "${from}_$id", msg)
    }
}
