/*
 * Base home activity that loads, shows and reloads interstitial ads, and falls back to a campaign
 * when no ad is shown. loadInterstitialAd fetches an ad through AdsManager and keeps it in
 * mInterstitialAd, and displayAd shows it. Results go back to callers as a Status. If an ad is due
 * while the activity is paused, it is held as a closure, and onResume replays it before its other
 * resume rules. Remote-config flags decide reloads, forced display and a premium dialog after ads.
 * EventBus registration in onCreate is matched by unregistration in onDestroy.
 */
package com.ss.berris.ads

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import billing.BillingConstants
import billing.PremiumDialog
import billing.ReloadInterstitialEvent
import com.ss.arison.configs.ThemeAppliedEvent
import com.ss.arison.multiple.BaseThemePreviewLauncher
import com.ss.berris.IAds
import com.ss.berris.IAdvertising
import com.ss.berris.IEnter
import com.ss.berris.IPreview
import com.ss.berris.ads.AdType.Companion.CONFIG_THEME
import com.ss.berris.ads.AdType.Companion.EXIT_INTERSTITIAL
import com.ss.berris.ads.AdType.Companion.GO_HOME
import com.ss.berris.ads.AdType.Companion.GO_PREMIUM_DIALOG
import com.ss.berris.ads.AdType.Companion.HOME_RESUME
import com.ss.berris.ads.AdType.Companion.RESUME_ON_ARIS_PAGE
import com.ss.berris.ads.AdType.Companion.TUTORIAL
import com.ss.berris.analystics.AdAnalystics
import com.ss.berris.analystics.Analystics
import com.ss.berris.configs.ApplyThemeHelper
import com.ss.berris.configs.NewAdReporter
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.home.BaseHome
import com.ss.berris.impl.Methods
import com.ss.berris.market.CampaignHelper
import com.ss.berries.R
import com.ss.common.ads.AbsAdsAgent
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AdsManager
import configs.RemoteConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseInterstitialHome : BaseHome(), IEnter, IAdvertising {

    /**
     * Seeded from remote config in onCreate and set again when show() reports not ready; the
     * default onLoaded clears it after one forced display.
     */
    internal var forceDisplayAdWhenLoaded: Boolean = false
    protected var campaignHelper: CampaignHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        campaignHelper = CampaignHelper(this, bPref)
        adAnalytic = AdAnalystics(this)

        // Must be read before the first load starts, because the default onLoaded checks it when
        // the ad arrives.
        forceDisplayAdWhenLoaded = RemoteConfig().getBoolean(this, "forceShowAdOnLoaded", false)

        // Only one ad is preloaded, for the first available type in this order: home resume, then
        // premium dialog, then exit.
        if (isAdAvailable(HOME_RESUME)) {
            loadInterstitialAd(HOME_RESUME, "load")
        } else if (isAdAvailable(GO_PREMIUM_DIALOG)) {
            loadInterstitialAd(GO_PREMIUM_DIALOG, "load")
        } else if (isAdAvailable(EXIT_INTERSTITIAL)) {
            loadInterstitialAd(EXIT_INTERSTITIAL, "load")
        }
    }

    private fun isAdAvailable(type: Int): Boolean {
        return InterstitialHelper.isAdAvailable(bPref, type)
    }

    /**
     * Callback handed to the forced display in the default onLoaded; it is set when show()
     * returned not ready and forced display is enabled.
     */
    private var then: ((Status) -> Unit) = {}
    /**
     * Deferred display built while paused; onResume invokes it through the no-argument displayAd()
     * call when displayOnResume is set.
     */
    private var displayAd: (() -> Unit) = {}

    private var showAdOnResumeType = -1
    private var onAdClosed: (() -> Unit) = {}

    private var startLoadingAt = 0L
    /**
     * True from a successful load until the next show attempt; both waitUntilAdAvailable and
     * isAdAvailable() read it.
     */
    private var adAvailable = false


    /**
     * Runs the callback at once if an ad is loaded, otherwise stores it with a start time so the
     * default onLoaded can run it if the load finishes within the timeout.
     */
    override fun waitUntilAdAvailable(timeout: Int, then: () -> Unit) {
        if (adAvailable) {
            log("NIJM: ad available")
            then()
        } else {
            waitStartTime = System.currentTimeMillis()
            waitTimeOut = timeout
            waitUntilAdAvailable = then
        }
    }

    internal var waitUntilAdAvailable: () -> Unit = {}

    internal var waitTimeOut = 5000
    internal var waitStartTime = 0L

    internal var mType: Int = 0

    private var isAdLoading = false

    private var adDisplayFailed: Boolean = false

    private var dialogAd: AbsAdsAgent? = null
    var mInterstitialAd: AbsInterstitialAd? = null
        protected set

    lateinit var adAnalytic: AdAnalystics

    private var adError = false
    var adDisplaying = false

    private var resumeBecauseOfPremiumDialog: Boolean = false

    // by default the loaded ad is kept, forced to display if required, and pending waiters are notified
    private fun loadInterstitialAd(type: Int, loadLog: String, onLoaded: (AbsInterstitialAd?) -> Unit
         = { ad ->
        mInterstitialAd = ad
        mType = type
        if (ad != null) {
            if (forceDisplayAdWhenLoaded) {
                forceDisplayAdWhenLoaded = false
                displayAd(ad, type, then)
            }
            // waitStartTime stays 0 until a waiter registers, so the difference is huge and
            // nothing runs. A waiter set at t with a 5000 ms timeout runs if the ad loads at
            // t+3000, but not at t+6000.
            if (System.currentTimeMillis() - waitStartTime < waitTimeOut) {
                // The waiter is cleared before it is invoked, so it runs at most once.
                waitUntilAdAvailable.also { waitUntilAdAvailable = {} }.invoke()
            }
        }
    }) {

        val id = AdType.typeToId(this, type)

        log("load interstitial, $type, $id")
        // If AdsManager returns no instance, nothing is loaded and no listener fires.
        val interstitialAd = AdsManager.getInterstitialAd() ?: return
        interstitialAd.init(this, id)
        startLoadingAt = System.currentTimeMillis()
        adAnalytic.log(type, loadLog)
        isAdLoading = true
        adError = false
        log("loading ad....$type, $id")
        interstitialAd.loadAd(object : AbsInterstitialAd.AbsInterstitialAdListener {
            override fun onInterstitialAdError(msg: String) {
                adAnalytic.logError(type, msg)
                adError = true
                onLoaded(null)
            }

            override fun onInterstitialAdLoaded(ad: AbsInterstitialAd) {
                log("ad loaded")

                adAnalytic.logSucceed(type)
                isAdLoading = false
                adAvailable = true

                // A show that failed earlier queues a premium-dialog ad for the next resume, if
                // remote config allows it.
                if (adDisplayFailed) {
                    adDisplayFailed = false
                    adAnalytic.log(type, "LADF")

                    if (remoteConfig.getBoolean(RemoteConfig.SHOW_AD_ON_RESUME)) {
                        showAdOnResume(GO_PREMIUM_DIALOG) {}
                    }
                }

                onLoaded(ad)
            }
        })
    }

    override fun displayAd(type: Int) {
        displayAd(type) {}
    }

    /**
     * Ads need the type to pass InterstitialHelper.isAdAvailable and a loaded instance. Otherwise
     * the campaign fallback reports the status, or the callback gets NOT_AVAILABLE.
     */
    fun displayAd(type: Int, function: (Status) -> Unit = {}) {
        if (isAdAvailable(type)) {
            (mInterstitialAd ?: return run {
                log("instance null")
                displayInterstitialCampaign(type, Status.INSTANCE_IS_NULL, function)

                // A reload after a null instance only happens when the last load failed; exit ads
                // are never reloaded here.
                if (adError && type != EXIT_INTERSTITIAL && remoteConfig.getBoolean(RemoteConfig.ALWAYS_RELOAD_INTERSTITIAL_AD)) {
                    log("reload on error")
                    loadInterstitialAd(type, "reload-1")
                }
            }).apply {
                displayAd(this, type, function)
            }

            // Makes the next onResume skip its ad, since the resume may come from the premium
            // dialog this ad type leads to.
            if (type == GO_PREMIUM_DIALOG) {
                resumeBecauseOfPremiumDialog = true
            }
        } else {
            adAnalytic.logNotAvailable(type)
            function(Status.NOT_AVAILABLE)
        }
    }

    /**
     * Makes onResume use RESUME_ON_ARIS_PAGE instead of HOME_RESUME; a ThemeAppliedEvent clears
     * it.
     */
    var isEnteringArisSecondPage: Boolean = false

    override fun onEnter(id: Int) {
        if (id == 19) {
            isEnteringArisSecondPage = true
        }
    }

    @Subscribe
    fun onThemeApplied(event: ThemeAppliedEvent) {
        isEnteringArisSecondPage = false
        (mRemoteActivity as? IPreview)?.onThemeApplied(event.method, event.preview)
    }

    /**
     * Lets the internal displayAd hold ads requested while the activity is not in the foreground.
     */
    private var paused = false
    override fun onPause() {
        super.onPause()
        paused = true
    }

    private var showAdOnResume = false
    /**
     * Schedules a single ad of the given type for the next non-first resume; onClosed runs from
     * the display callback and is then reset.
     */
    fun showAdOnResume(type: Int, onClosed: () -> Unit) {
        showAdOnResume = true
        showAdOnResumeType = type
        onAdClosed = onClosed
    }

    private var firstResume: Boolean = true

    /**
     * After the first resume, only the first matching case runs. The order is: a held ad, then the
     * premium-dialog skip, then a scheduled ad, then a config-change overlay or the resume ad.
     */
    override fun onResume() {
        super.onResume()
        paused = false

        if (firstResume) {
            firstResume = false

            onFirstResume()
        } else {

            if (displayOnResume) {
                displayOnResume = false
                displayAd()
                return
            }

            if (resumeBecauseOfPremiumDialog) {
                resumeBecauseOfPremiumDialog = false
                log("do not display because premium has displayed")
                return
            }

            if (showAdOnResume) {
                showAdOnResume = false
                log("displayAd2")
                displayAd(showAdOnResumeType) {
                    onAdClosed()
                    onAdClosed = {}
                }

                return
            }

            val resumeOnArisPage = if (isEnteringArisSecondPage) RESUME_ON_ARIS_PAGE else HOME_RESUME

            // When the configuration changed and the remote activity is a theme preview launcher,
            // the overlay replaces the resume ad. Its first action shows a CONFIG_THEME ad and its
            // second re-applies the restored theme.
            if (configurations.hasConfigChanged() && mRemoteActivity is BaseThemePreviewLauncher) {
                (mRemoteActivity as BaseThemePreviewLauncher).showConfigChangeOverlay({
                    log("displayAd3")
                    displayAd(CONFIG_THEME)
                }, {
                    ApplyThemeHelper.applyTheme(this, configurations.restoredTheme, "")
                })
            } else {
                log("displayAd4")
                displayAd(resumeOnArisPage) { status ->
                    log("display resume type $resumeOnArisPage: $status")
                    // A shown ad may lead on to the premium dialog, and NOT_AVAILABLE and every
                    // other status end in adNotDisplayedOnResume.
                    when (status) {
                        BaseInterstitialHome.Status.SUCCEED -> {
                            log("showGoPremiumAfterAds1")
                            showGoPremiumAfterAds()
                        }
                        BaseInterstitialHome.Status.NOT_AVAILABLE -> {
                            log("adNotAvailableOnResume")
                            adNotAvailableOnResume()
                        }
                        else -> {
                            log("adNotDisplayedOnResume")
                            adNotDisplayedOnResume()
                        }
                    }
                }
            }
        }

    }

    open fun onFirstResume() {

    }

    /**
     * Returns false for VIP users or when the rule is off. An empty currency list or price passes,
     * since splitting "" gives [""] and every price starts with "". Example: 4 displays + offset 2
     * = 6, and gap 3 gives 6 % 3 == 0, so the dialog shows. The display time is updated and true
     * returned even when the dialog is not shown.
     */
    fun showGoPremiumAfterAds(): Boolean {
        if (bPref.isPremiumVIP()) return false

        val skuItem = SKUS[BillingConstants.INAPP_VIP_ORIGINAL]
        val price = skuItem?.price ?: ""

        val currencies = remoteConfig.getString(RemoteConfig.TOO_MANY_ADS_CURRENCIES)
        val should = currencies.split(";").any { price.startsWith(it) }

        log("$currencies, $price, $should")

        return if (remoteConfig.getBoolean(RemoteConfig.SHOULD_GO_PREMIUM_AFTER_AD) && (currencies.isEmpty() || price.isEmpty() || should)) {
            val offset = remoteConfig.getInt(RemoteConfig.GO_PREMIUM_AFTER_ADS_GAP_OFFSET)
            val counts = configurations.getCampaignDisplayTimes("go_premium_after_ads") + offset
            val gap = remoteConfig.getInt(RemoteConfig.GO_PREMIUM_AFTER_ADS_GAP)
            log("goPremium: $currencies, $price, $should -> $counts, $gap, $offset")
            if (counts % gap == 0) {
                PremiumDialog.show(this, "Ads") {}
            }

            configurations.updateCampaignLastDisplayTime("go_premium_after_ads")
            true
        } else false
    }

    private fun adNotAvailableOnResume() {
        adNotDisplayedOnResume()
    }

    open fun adNotDisplayedOnResume() {

    }

    /**
     * Set when a display was held because the activity was paused; it makes the next onResume
     * replay the held display and skip its other rules.
     */
    private var displayOnResume: Boolean = false


    /**
     * Drops the current instance before loading, so displayAd calls made during the load take the
     * instance-is-null path.
     */
    @Subscribe
    fun onReloadInterstitialAdEvent(e: ReloadInterstitialEvent) {
        log("received reloading event")
        mInterstitialAd = null

        loadInterstitialAd(GO_PREMIUM_DIALOG, "reload4")
    }



    /**
     * Outcome passed to display callbacks. CAMPAIGN means the fallback campaign was shown in place
     * of the ad, and the other non-success values come back when that fallback also fails.
     */
    enum class Status {
        SUCCEED, NOT_AVAILABLE, NOT_READY, INSTANCE_IS_NULL, ERROR, CAMPAIGN
    }

    /**
     * Test builds always take the campaign path. GO_HOME ads are shown even while paused, and
     * other types are held for onResume.
     */
    internal fun displayAd(ad: AbsInterstitialAd, type: Int, callback: (Status) -> Unit) {
        if (Methods.isTestVersion()) {
            displayInterstitialCampaign(type, Status.INSTANCE_IS_NULL, callback)
            return
        }

        if (paused && type != GO_HOME) {
            log("paused")
            adAnalytic.logPaused(type)
            displayOnResume = true
            displayAd = {
                log("displayAd3")
                adAnalytic.logDisplayOnResume(type)
                displayAd(ad, type, callback)
            }
            return
        }

        // Cleared before show(), so waitUntilAdAvailable waits for a fresh load and does not reuse
        // this ad.
        adAvailable = false

        adAnalytic.logCallShowMethod(type)

        val status = ad.show(object : AbsInterstitialAd.AbsInterstitialEventListener {
            // SUCCEED is only reported when the ad closes, not when it appears.
            override fun onInterstitialAdClosed() {

                log("adClosed")
                callback(Status.SUCCEED)
                this@BaseInterstitialHome.onAdDisplayed()
            }

            override fun onInterstitialAdShow(ad: AbsInterstitialAd) {
                log("adShow")
                adDisplayed = true
                adDisplaying = false
                bPref.setLastDisplayedInterstitial(type, System.currentTimeMillis())
                adAnalytic.logDisplay(type)
                if (type == RESUME_ON_ARIS_PAGE) {
                    NewAdReporter.report(this@BaseInterstitialHome, "show_iad")
                }

                // The next ad of the same type is loaded once this one appears, if remote config
                // asks for it; exit ads are never reloaded here.
                if (type != AdType.EXIT_INTERSTITIAL && remoteConfig.getBoolean(RemoteConfig.ALWAYS_RELOAD_INTERSTITIAL_AD)) {
                    log("reload on show")
                    loadInterstitialAd(type, "reload3")
                }
            }

            override fun onInterstitialAdClicked(ad: AbsInterstitialAd) {
                log("adClicked")
                adAnalytic.logClick(type)
            }
        })

        log("callshow: $status")

        // Both failure results set adDisplayFailed, so the next successful load queues a
        // premium-dialog ad on resume.
        if (status == AbsInterstitialAd.SHOW_ERROR) {
            adDisplayFailed = true
            displayInterstitialCampaign(type, Status.ERROR, callback)

            if (type != AdType.EXIT_INTERSTITIAL && remoteConfig.getBoolean(RemoteConfig.ALWAYS_RELOAD_INTERSTITIAL_AD)) {
                log("reload on error")
                loadInterstitialAd(type, "reload-2")
            }
        } else if (status == AbsInterstitialAd.SHOW_NOT_READY) {
            adDisplayFailed = true
            displayInterstitialCampaign(type, Status.NOT_READY, callback)

            // Not ready may lead to a forced display: the callback is kept in then, and the
            // default onLoaded shows the next loaded ad at once.
            if (remoteConfig.getBoolean(RemoteConfig.SHOULD_FORCE_DISPLAY_WHEN_NOT_READY)) {
                adAnalytic.logRestoreForceShow(type)
                forceDisplayAdWhenLoaded = true
                then = callback
            }
        } else if (status == AbsInterstitialAd.SHOW_SUCCEED) {
            adDisplaying = true
        }
    }

    /**
     * Without a campaign helper, and for GO_HOME and TUTORIAL, the callback gets ERROR. Other
     * types show the interstitial campaign: CAMPAIGN on success, or the given status if it also
     * fails.
     */
    private fun displayInterstitialCampaign(type: Int, status: Status, callback: (Status) -> Unit = {}) {
        log("displayInterstitialCampaign")
        if (campaignHelper == null) callback(Status.ERROR)
        else when (type) {
            GO_HOME -> {
                callback(Status.ERROR)
            }
            TUTORIAL -> {
                callback(Status.ERROR)
            }
            else -> {
                campaignHelper!!.displayCampaign(RemoteConfig.CAMPAIGN_INTERSTITIAL, "adi", {
                    adAnalytic.log(type, "CAMPAIGN")
                    callback(Status.CAMPAIGN)
                }) {
                    log("fail again: $status")
                    adAnalytic.log(type, status.toString())
                    callback(status)
                }
            }
        }
    }

    /**
     * Runs after the ad closes and the caller's callback has run, and passes the event on to the
     * remote activity if it implements IAds.
     */
    open fun onAdDisplayed() {
        (mRemoteActivity as? IAds)?.onAdDisplayed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Releases the ad so no listener outlives the activity.
        mInterstitialAd?.destroy()
        mInterstitialAd = null
    }

    private var adDisplayed: Boolean = false

    /**
     * Shows the exit dialog, and shows the exit ad over it when one is available. Confirming opens
     * settings, shows a toast and finishes. Cancelling or dismissing loads a fresh exit ad.
     */
    override fun quitHome() {
        super.quitHome()
        Analystics.report(this, "try_quit_home")
        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_exit_home)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            dialog.dismiss()

            Analystics.report(this, "do_quit")

            LaunchHelper(this).goSetting()
            Toast.makeText(this, com.ss.arison.R.string.select_another_home_app, Toast.LENGTH_LONG).show()
            this@BaseInterstitialHome.finish()
        }

        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()

            log("reload")
            loadInterstitialAd(AdType.EXIT_INTERSTITIAL, "reload1")
        }
        dialog.setOnCancelListener {
            log("reload")
            loadInterstitialAd(AdType.EXIT_INTERSTITIAL, "reload1")
        }

        if (isAdAvailable(EXIT_INTERSTITIAL)) {
            shouldBlockAdOnResume = true
            log("displayAd5")
            displayAd(AdType.EXIT_INTERSTITIAL)
        }
    }

    var shouldBlockAdOnResume = false

    /**
     * With the quit dialog enabled, this works like quitHome but only finishes on confirm. Without
     * it, the exit ad is requested and its callback finishes the activity whatever Status it
     * receives.
     */
    override fun quit() {
        super.quit()
        Analystics.report(this, "try_quit")
        if (remoteConfig.getBoolean(RemoteConfig.SHOW_QUIT_DIALOG)) {
            val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_exit)
            dialog.show()
            dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
                dialog.dismiss()

                Analystics.report(this, "do_quit")

                this@BaseInterstitialHome.finish()
            }
            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()

                log("reload")
                loadInterstitialAd(AdType.EXIT_INTERSTITIAL, "reload1")
            }
            dialog.setOnCancelListener {
                log("reload")
                loadInterstitialAd(AdType.EXIT_INTERSTITIAL, "reload1")
            }

            if (isAdAvailable(EXIT_INTERSTITIAL)) {
                shouldBlockAdOnResume = true
                log("displayAd5")
                displayAd(EXIT_INTERSTITIAL)
            }
        } else {
            shouldBlockAdOnResume = true
            log("displayAd6")
            displayAd(EXIT_INTERSTITIAL) {
                this@BaseInterstitialHome.finish()
            }
        }
    }

    private fun enteringArisPage(): Boolean {
        val e = isEnteringArisSecondPage
        isEnteringArisSecondPage = false
        return e
    }

    override fun isAdAvailable(): Boolean {
        return adAvailable
    }
}
