/*
 * A dialog offers a free unlock of a plugin slot, a keyboard or a theme in return for watching an
 * ad, and reports back whether the unlock was earned. The constructor picks a layout from `from`,
 * draws the previews and wires the cancel and earn-points buttons. loadAd disables the button and
 * requests a rewarded video; if that fails to load, it falls back to an interstitial. Any path
 * that earns the reward goes through onRewarded, which sets status to APPLIED and dismisses. The
 * dismiss listener set in show then hands the status to the caller's callback.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import billing.EarnPointsAnalystics

import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginSettings
import com.ss.berris.ads.AdType
import com.ss.berris.analystics.AdAnalystics
import com.ss.berris.home.UpdateHelper
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.AdsManager
import com.ss.common.ads.RewardedAdListener
import com.ss.views.R

import configs.RemoteConfig

import indi.shinado.piping.bridge.IConfigBridge

class ApplyForFreeDialog(
        val activity: Activity,
        val from: String,
        val preview: String
) : Dialog(activity, com.ss.views.R.style.MGDialog) {
    /**
     * Passed to the show callback on dismissal; only onRewarded changes it, so cancelling or an ad
     * failure without an unlock leaves NONE.
     */
    private var status = IConfigBridge.Status.NONE
    private var interstitialAd: AbsInterstitialAd? = null
    private var rewardedAd: AbsRewardedAd? = null

    init {
        // This is a substring match, so both "plugin1" and "plugin2" take the plugin layout, and
        // every other value takes the theme layout.
        if (from.contains("plugin")) {
            setContentView(com.ss.berries.R.layout.dialog_unlock_free_4_plugins_v3)
            initPlugin()
        } else {
            setContentView(com.ss.berries.R.layout.dialog_free_unlock_theme)
            if ("applyKeyboard" == from) {
                findViewById<TextView>(com.ss.berries.R.id.apply_free_message).setText(com.ss.berries.R.string.free_unlock_keyboard)
            }
            WrapImageLoader.getInstance().displayImage(preview, findViewById<ImageView>(com.ss.berries.R.id.theme_preview))
        }

        findViewById<View>(com.ss.berries.R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_earn_points).setOnClickListener { loadAd() }

        // The back key and outside touches do not close the dialog, so it ends only through
        // cancel, a reward, or the update path after a failed ad.
        setCancelable(false)
    }

    private fun initPlugin() {
        val settings = PluginSettings(activity)
        var slot = 1
        var toDraw: ImageView? = null
        var toDrawPreview: ImageView? = null

        // The preview goes into the slot being unlocked and the other slot shows its current
        // plugin; for "plugin1", slot 2's icon is drawn and the preview lands in the plugin1 view.
        if (from == "plugin1" || from == "unlock1") {
            slot = 2
            toDraw = findViewById<ImageView>(com.ss.berries.R.id.plugin2)
            toDrawPreview = findViewById<ImageView>(com.ss.berries.R.id.plugin1)
        } else {
            slot = 1
            toDraw = findViewById<ImageView>(com.ss.berries.R.id.plugin1)
            toDrawPreview = findViewById<ImageView>(com.ss.berries.R.id.plugin2)
        }

        // A stored id of -1 is replaced by the slot's default id from resources before the
        // drawable is looked up.
        val id = getSlotId(slot, settings.getPluginId(slot))
        toDraw.setImageResource(PluginFactory.getDrawable(id))

        WrapImageLoader.getInstance().displayImage(preview, toDrawPreview)
    }

    private fun getSlotId(slot: Int, id: Int): Int {
        // For example, getSlotId(2, -1) returns the slot2_default_id integer, while getSlotId(1,
        // 5) returns 5 unchanged.
        return if (id == -1) {
            context.resources.getInteger(if (slot == 1) com.ss.berries.R.integer.slot1_default_id else com.ss.berries.R.integer.slot2_default_id)
        } else id
    }

    fun show(loadingNow: Boolean = false, then: (IConfigBridge.Status) -> Unit) {
        report("show")
        // If the window cannot be shown, the callback receives NONE at once, and no ad is loaded
        // and no dismiss listener is set.
        try {
            show()
        }catch (ex: Exception){
            then(IConfigBridge.Status.NONE)
            return
        }


        if (loadingNow) {
            loadAd()
        }
        // This runs on every dismissal, whether from cancel, a reward or the update path, and
        // reports the status before passing it to the callback.
        this.setOnDismissListener {
            report(status.toString())
            then(status)
        }
    }

    internal fun report(msg: String) {
        // With from = "plugin1" and msg = "show", the event name is "f_plugin14f_show".
        EarnPointsAnalystics.log(activity, "f_$from" + "4f_" + msg)
    }

    private fun loadRewardedAd() {
        log("loadRewardVideo")
        report("loadV")
        rewardedAd = AdsManager.getRewardedAd()
        // The ad is shown as soon as it finishes loading, with no further tap from the user.
        rewardedAd?.load(activity, AdType.typeToId(context, AdType.REWARDED_VIDEO_WITH_ECPM_FLOOR), object : RewardedAdListener {
            var hasReward = false
            override fun onRewardedVideoAdLoaded() {
                log("onRewardedVideoAdLoaded")
                // The button is restored before the ad shows, so it can be tapped again if the
                // user comes back without an unlock.
                resumeButtonStatus()
                report("showV")
                rewardedAd!!.show()
            }

            override fun onRewardedVideoAdOpened() {
                log("onRewardedVideoAdOpened")
            }

            override fun onRewardedVideoStarted() {
                log("onRewardedVideoStarted")
            }

            // The unlock is granted when the video closes, not in onRewarded(i), so it does not
            // depend on the reward callback firing.
            override fun onRewardedVideoAdClosed() {
                log("onRewardedVideoAdClosed")
                hasReward = true
                report("getR")
                onRewarded()
            }

            override fun onRewarded(i: Int) {
                log("onRewarded:$i")
            }

            override fun onRewardedVideoAdLeftApplication() {
                log("onRewardedVideoAdLeftApplication")
            }

            // When the rewarded video fails to load, an interstitial is tried as the second
            // source.
            override fun onRewardedVideoAdFailedToLoad(i: Int) {
                log("onRewardedVideoAdFailedToLoad:$i")
                report("reF")
                loadInterstitialAd()

            }

            override fun onRewardedVideoCompleted() {
                log("onRewardedVideoCompleted")
            }
        })
    }

    private fun loadAd() {
        // These three changes keep a second tap from starting another load while one is running;
        // resumeButtonStatus reverses them.
        val mApplyButton = findViewById<TextView>(aris.hacker.launcher.terminal.R.id.button_ctv)
        mApplyButton.setText(com.ss.berries.R.string.applying)
        findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_earn_points).isEnabled = false
        findViewById<View>(aris.hacker.launcher.terminal.R.id.progress_earn_point).visibility = View.VISIBLE

        loadRewardedAd()
    }

    private fun loadInterstitialAd() {
        log("loadInterstitialAd")
        val type = AdType.REWARDED_INTERSTITIAL
        val analystics = AdAnalystics(context)
        val adId = AdType.typeToId(context, type)

        interstitialAd = AdsManager.getInterstitialAd()
        if (interstitialAd != null) {
            interstitialAd!!.init(activity, adId)

            analystics.logLoad(type)
            report("loadIt")
            log("loading ad....")
            interstitialAd!!.loadAd(object : AbsInterstitialAd.AbsInterstitialAdListener {
                override fun onInterstitialAdError(msg: String) {
                    log("ad error")
                    report("ItF")
                    analystics.logError(type, msg)
                    val config = RemoteConfig()
                    // Remote flags decide the outcome when no ad loaded: either unlock anyway, or
                    // restore the button, show a toast and, if the second flag is set, close and
                    // start the update flow.
                    if (config.getBoolean(RemoteConfig.UNLOCK_WHEN_AD_NOT_LOADED)) {
                        onRewarded()
                    } else {
                        resumeButtonStatus()
                        Toast.makeText(context, com.ss.berries.R.string.failed, Toast.LENGTH_LONG).show()
                        if (config.getBoolean(RemoteConfig.IT_AD_FAIL_TO_UPDATE)) {
                            dismiss()
                            UpdateHelper(context).update("update2")
                        }
                    }
                }

                override fun onInterstitialAdLoaded(ad: AbsInterstitialAd) {
                    log("ad loaded")
                    resumeButtonStatus()
                    report("loadedIt")
                    analystics.logSucceed(type)
                    analystics.logCallShowMethod(type)

                    // hasReward turns true only once the ad has actually been displayed. It is
                    // cleared before onRewarded, so a repeated close callback cannot unlock a
                    // second time.
                    interstitialAd!!.show(object : AbsInterstitialAd.AbsInterstitialEventListener {
                        var hasReward = false
                        override fun onInterstitialAdClicked(absInterstitialAd: AbsInterstitialAd) {
                            log("adClicked")
                            analystics.logClick(type)
                        }

                        override fun onInterstitialAdShow(absInterstitialAd: AbsInterstitialAd) {
                            log("adShow")
                            report("showIt")
                            hasReward = true
                            analystics.logDisplay(type)
                        }

                        override fun onInterstitialAdClosed() {
                            log("adClosed")
                            if (hasReward) {
                                hasReward = false

                                EarnPointsAnalystics.log(activity, "f_$from" + "_getRewards")
                                onRewarded()
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * The status is set before dismiss so that the dismiss listener reports APPLIED and passes it
     * to the callback.
     */
    internal fun onRewarded() {
        status = IConfigBridge.Status.APPLIED
        dismiss()
    }

    /**
     * Because destroy runs on every dismissal, including cancel, an interstitial that was loaded
     * but never shown is released as well.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        }catch (ex: Exception){
            // dismissing may fail once the window is gone; the ad is released anyway
        }
        finally {
            interstitialAd?.destroy()
        }
    }

    private fun resumeButtonStatus() {
        // This undoes the button text, the disabled state and the visible progress that loadAd
        // set; every lookup is null-checked.
        findViewById<TextView>(aris.hacker.launcher.terminal.R.id.button_ctv)?.setText(com.ss.arison.R.string.apply)
        findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_earn_points)?.isEnabled = true
        val progress = findViewById<View>(aris.hacker.launcher.terminal.R.id.progress_earn_point)
        if (progress != null) {
            progress.visibility = View.GONE
        }
    }

    fun log(msg: String) {
        // All ad-flow messages share the "ApplyForFreeDialog" tag.
        Logger.d("ApplyForFreeDialog", msg)
    }
}
