/*
 * Shows a full-screen interstitial for a Campaign passed in the intent, records when it was
 * displayed, and reports "show", "click" and "dismiss" events tagged with the caller's `from`
 * value. The back key is consumed, and the cancel button stays disabled until a once-per-second
 * Handler countdown ends. Tapping the call-to-action marks the campaign as not to be shown again,
 * opens a dialog or a website, then finishes.
 */
package com.ss.berris.market

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.ss.arison.R as ArisonR
import com.ss.berries.R
import com.ss.berris.helper.WebsiteUtil
import com.ss.common.WrapImageLoader
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity
import indi.shinado.piping.config.InternalConfigs
import kotlinx.android.synthetic.main.activity_interstitial_campaign.*

class InterstitialCampaignActivity : BaseActivity() {

    companion object {
        fun start(context: Context, from: String, campaign: Campaign) {
            val intent = Intent(context, InterstitialCampaignActivity::class.java)
            intent.putExtra("campaign", campaign)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }

    private var campaign: Campaign? = null
    private var from: String = ""

    private var second = 3
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppThemeHelper.immerseDark(this)
        super.onCreate(savedInstanceState)
        campaign = intent.getSerializableExtra("campaign") as Campaign?
        if(campaign == null) {
            finish()
            return
        }

        from = intent.getStringExtra("from") ?: ""

        setContentView(R.layout.activity_interstitial_campaign)
        report("show")

        val configs = InternalConfigs(this)

        configs.updateCampaignLastDisplayTime(campaign!!.id)

        campaign_title.text = campaign!!.title
        campaign_content.text = campaign!!.content
        campaign_cta.text = campaign!!.cta

        log("banner: ${campaign!!.banner}")
        if(campaign!!.preview.isNotEmpty()){
            val res = resources.getIdentifier(campaign!!.preview.replace("drawable://", ""), "drawable", packageName)
            WrapImageLoader.getInstance().displayImage(campaign!!.banner, res, campaign_banner)
        } else {
            CampaignHelper.displayImage(this, campaign!!.banner, campaign_banner)
        }
        campaign_cta.text = campaign!!.cta

        campaign_cta.setOnClickListener {
            report("click")
            configs.doNotShowCampaign(campaign!!.id)
            if(campaign!!.url.startsWith("dialog://")) {
                CampaignHelper.showDialog(this, campaign!!)
            } else {
                WebsiteUtil.start(this, campaign!!.url)
            }
            finish()
        }

        campaign_cancel.setOnClickListener {
            report("dismiss")
            finish()
        }
        campaign_cancel.isEnabled = false
        countDownCancelButton()
    }

    private fun countDownCancelButton() {
        // With second starting at 3, the label shows 3s, 2s, 1s and 0s about a second apart, and
        // the button is enabled once second reaches -1.
        if(second < 0) {
            campaign_cancel.isEnabled = true
            campaign_cancel.setText(ArisonR.string.cancel)
        } else {
            campaign_cancel.text = "${getString(ArisonR.string.cancel)} (${second}s)"
            second--
            handler.postDelayed({
                countDownCancelButton()
            }, 1000)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending ticks so countDownCancelButton never runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is swallowed, so the screen closes only through the CTA or the enabled cancel
        // button.
        if(keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    private fun report(msg: String) {
        CampaignHelper.report(this, campaign?.id ?: "error", from, msg)
    }
}
