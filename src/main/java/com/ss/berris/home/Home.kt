/*
 * Acts as the launcher's host activity. It forwards configuration events from the EventBus to the
 * attached remote console activity (mRemoteActivity), usually after checking which optional
 * interface that console implements. It also drives the purchase, ad, theme, tutorial and
 * wallpaper dialogs. Launch extras are decoded in checkFlags on both create and new intent.
 * onResume runs throttled background work plus a one-shot callback held in onResumeHold. A restart
 * requested while an ad is showing is parked in waitForAdDisplayed until onAdDisplayed runs it.
 * The private top-level functions at the end build the callbacks and list adapters that the class
 * hands to its dialogs.
 */
package com.ss.berris.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.BillingConstants
import billing.BillingManager
import billing.EarnPointsAnalystics
import billing.PurchaseAnalystics
import billing.UnlockWidget4FreeDialog
import billing.WatchAdToUnlockDialogYouKnowWhatThisClassIsReallyNotUsedSoDontLookAtIt

import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.flask.colorpicker.ColorPickerView
import com.talsavia.piping.keyboard.KeyboardStyle
import com.ss.aris.KeyboardTheme
import com.ss.aris.SingleTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.MarketingHelper
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.configs.HasNewThemeEvent
import com.ss.arison.configs.InputmethodChangeEvent
import com.ss.arison.configs.TextColorSetEvent
import com.ss.arison.configs.TextSizeChangeEvent
import com.ss.arison.configs.ThemeAppliedEvent
import com.ss.arison.configs.WallpaperSelectedEvent
import com.ss.arison.plugins.PurchaseUnlockWidgets
import com.ss.berries.R
import com.ss.berris.BaseBerrisLauncher
import com.ss.berris.ConfigUtils
import com.ss.berris.IContact
import com.ss.berris.IKeyboard
import com.ss.berris.IKeyboardV24
import com.ss.berris.IKeyboardV26
import com.ss.berris.IPremium
import com.ss.berris.ISystemWallpaper
import com.ss.berris.ITexture
import com.ss.berris.ITextureSize
import com.ss.berris.IWallpaper
import com.ss.berris.LongClickable
import com.ss.berris.StartInterstitialEvent
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.accounts.RedeemPremiumHelper
import com.ss.berris.ads.AdType
import com.ss.berris.ads.BaseInterstitialHome
import com.ss.berris.analystics.Analystics
import com.ss.berris.analystics.UserBehaviorAnalysis
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.billings.WidgetUnlockEvent
import com.ss.berris.configs.ApplyThemeHelper
import com.ss.berris.configs.ColorTemplateFactory
import com.ss.berris.configs.ConfigTemplate
import com.ss.berris.configs.ConfigurationFragment
import com.ss.berris.configs.FeedStyleChangeEvent
import com.ss.berris.configs.HomeConfigDialog
import com.ss.berris.configs.StartConfigEvent
import com.ss.berris.configs.contacts.DisableContactEvent
import com.ss.berris.configs.contacts.EnableContactEvent
import com.ss.berris.configs.keyboard.DisplaySymbolChangeEvent
import com.ss.berris.configs.keyboard.KeyboardBackgroundColorSetEvent
import com.ss.berris.configs.keyboard.KeyboardButtonColorSetEvent
import com.ss.berris.configs.keyboard.KeyboardHeightSetEvent
import com.ss.berris.configs.keyboard.KeyboardSoundEffectEnableEvent
import com.ss.berris.configs.keyboard.KeyboardStyleSetEvent
import com.ss.berris.configs.keyboard.KeyboardTextColorSetEvent
import com.ss.berris.configs.keyboard.KeyboardVibrationSetEvent
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.helper.WebsiteUtil
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.berris.market.Campaign
import com.ss.berris.market.CampaignHelper
import com.ss.berris.saas.LeanCloudObject
import com.ss.berris.store.ApplyForFreeDialog
import com.ss.berris.store.GoPremiumFreeDialog
import com.ss.berris.store.WatchAdToApplyDialog
import com.ss.berris.themes.ResetEvent
import com.ss.berris.themes.Theme2
import com.ss.berris.themes.ThemeLoadHelper
import com.ss.berris.themes.ThemeStore2Fragment
import com.ss.berris.tutorial.ConfigPopupWindowDialog
import com.ss.berris.tutorial.TutorialLog
import com.ss.berris.tutorial.TutorialResultsViewDialog
import com.ss.berris.tutorial.TutorialSelectColorDialog
import com.ss.berris.tutorial.TutorialSelectConsoleDialog
import com.ss.berris.tutorial.TutorialSelectKeyboardDialog
import com.ss.berris.tutorial.TutorialSelectWidgetsDialog
import com.ss.berris.tutorial.TutorialTextAppearanceDialog
import com.ss.berris.widget.ProgressDialog
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.bravonex.ApplyDailyFreeThemeDialog

import configs.RemoteConfig

import dimension.FlavorHelper

import fcm.FcmPayload
import fcm.FirebaseMessageHandleActivity
import fcm.PushNotificationEvent

import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bridge.ICampaignBridge
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.bridge.INotification
import indi.shinado.piping.bridge.IPushNotification
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.bridge.ITutorialBridge
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.feed.NotificationEvent
import indi.shinado.piping.feed.NotificationLifecycleEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.Date
import java.util.HashSet

/**
 * Implements the config, campaign and tutorial bridges, so code running in the remote console can
 * call back into this host for dialogs, ads and tutorial steps.
 */
class Home : BaseInterstitialHome(), IConfigBridge, ICampaignBridge, ITutorialBridge {

    /**
     * Running total of clicks reported by the tutorial dialogs. It is seeded from the
     * "extraValues" intent extra when a tutorial resumes after a restart, and each later tutorial
     * step adds its own count.
     */
    var click = 0

    /**
     * Keyboard style read when the colour dialog opens. previewColor and selectColor both compare
     * it with 3 to choose the key-text colour, so a preview and its saved result match.
     */
    private var keyboardStyle = 0
    lateinit var ubAnalysis: UserBehaviorAnalysis

    /**
     * Source of fallback colours for restoreColor when no text colour has been saved for a type.
     */
    private val theme = SingleTheme()
    /**
     * Last template previewed in the colour dialog. When it is non-null at dismissal, the user is
     * asked whether to apply or revert, and selectColor saves from it.
     */
    private var colorTemplate: ConfigTemplate? = null

    /**
     * One-shot action run at the next onResume and then replaced with a no-op.
     * showFreeMethodDialog stores the earn-points callback here, so it fires when the user comes
     * back to the activity.
     */
    private var onResumeHold = emptyOnResumeHold()
    /**
     * Kept in a field so onDestroy can end a redemption that is still in progress.
     */
    private var redeemPremiumHelper: RedeemPremiumHelper? = null

    /**
     * Set when the first delayed retry of displayCampaign is scheduled. Being private and set only
     * there, it stays true, so any later call that still finds no campaign helper fails at once.
     */
    private var retry = false
    /**
     * True when the last handled intent carried a nonzero "flag" or "action" extra.
     */
    private var hasFlag = false
    /**
     * Set in rateUs just before the store page opens. The next onResume clears it and grants
     * premium through becomePremiumByRatingUs.
     */
    private var goingToRateUs = false

    /**
     * Highest retry index that updateVIPStates accepts before giving up. Retries are numbered from
     * 0, so this allows six remote writes in all.
     */
    private val MAX_RETRY = 5

    /**
     * Banner URLs that have already been requested. It spans all campaign keys, so a banner shared
     * between keys, or seen again on a later call, is downloaded only once per activity instance.
     */
    private val preloadingSet = HashSet<String>()

    /**
     * Read-only access to the same SingleTheme instance that restoreColor uses.
     */
    val theme_2: SingleTheme
        get() = theme

    /**
     * Grants VIP at most once. It returns early if the preference already says VIP. Otherwise it
     * saves the flag, posts PremiumChangeEvent(true) for subscribers, and shows a confirmation
     * dialog whose OK button closes it.
     */
    private fun becomePremiumByRatingUs() {
        if (bPref.isPremiumVIP()) {
            return
        }
        bPref.setPremiumVIP(true)
        EventBus.getDefault().post(PremiumChangeEvent(true))
        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Opens configuration. With ads disabled it goes straight to ConfigurationFragment with the
     * bundle built for the current console and plugin package. Otherwise it goes through
     * HomeConfigDialog, whose dismiss callback hands the chosen index to config(i).
     */
    override fun config() {
        if (Methods.isAdsDisabled()) {
            ConfigurationFragment.start(
                this,
                ConfigUtils().getBundle(this, mRemoteActivity!!, pluginPkg ?: "")
            )
        } else {
            // Any exception while building or showing the dialog is swallowed, leaving the screen
            // as it was.
            try {
                HomeConfigDialog(
                    this,
                    { i ->
                        log("HomeConfigDialog dismiss->$i")
                        // A result of -1 opens no config page. Instead, an ad is shown, but only
                        // when the remote flag AD_ENABLED_HOME_CONFIG is on.
                        if (i == -1) {
                            if (remoteConfig.getBoolean(RemoteConfig.AD_ENABLED_HOME_CONFIG))
                                displayAd(AdType.GO_PREMIUM_DIALOG)
                        } else {
                            config(i)
                        }

                    }
                ).show()
            } catch (e: Exception) {
            }
        }
    }

    override fun store() {
        ThemeStore2Fragment.start(this, pluginPkg ?: "")
    }

    /**
     * Pauses billing in step with the activity; onResume resumes it.
     */
    override fun onPause() {
        super.onPause()
        billingManager.onPause()
    }

    /**
     * Resume sequence: billing, throttled theme sync, the held one-shot action, the pending
     * rate-us reward, then the hourly analytics check.
     */
    override fun onResume() {
        super.onResume()
        billingManager.onResume()
        // preloadThemes throttles itself, so calling it on every resume usually costs only a time
        // comparison.
        preloadThemes()
        // Runs the held action and then discards it, so a callback stored by showFreeMethodDialog
        // fires on exactly one return to this activity.
        onResumeHold()
        onResumeHold = emptyOnResume()

        // Granting premium here, rather than when the store opens, ties the reward to the user
        // coming back from the rating page.
        if (goingToRateUs) {
            goingToRateUs = false
            becomePremiumByRatingUs()
        }

        reportAppliedThemesCount()

    }

    /**
     * Reports the applied-themes count at most once an hour. It uses the campaign timestamp store
     * as a timer under its own key.
     */
    private fun reportAppliedThemesCount() {
        var last = configurations.getCampaignLastDisplayTime("report_applied_themes_count")
        // First run: no timestamp exists yet, so it stores one and treats now as the last report
        // time. The elapsed time is then zero, and nothing is sent until an hour later.
        if (last == 0L) {
            last = System.currentTimeMillis()
            configurations.updateCampaignLastDisplayTime("report_applied_themes_count")
        }
        // 3600000 ms is one hour. For example, a stamp from 70 minutes ago gives 4200000 ≥
        // 3600000, so the stamp is refreshed and the report is sent.
        if (System.currentTimeMillis() - last >= 3600000L) {
            configurations.updateCampaignLastDisplayTime("report_applied_themes_count")

            Analystics.report(
                this,
                "APCount_" + Methods.getVersionNameCode() + "_" + configurations.getAppliedThemesCount()
            )
        }
    }

    /**
     * bPref and ubAnalysis are assigned before super.onCreate, so they are already set when the
     * base class's creation code runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        bPref = BerrisPreference(this)
        ubAnalysis = UserBehaviorAnalysis(this)
        super.onCreate(savedInstanceState)

        // Banner preloading starts before the launch intent is handled, so campaign images are
        // already downloading when any dialog opens.
        preloadCampaigns()
        checkFlags(intent)
    }

    /**
     * A relaunch of the running activity delivers its extras here, and they go through the same
     * decoding as on create.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkFlags(intent)
    }

    /**
     * Decodes the launch extras. The RestartEvent "action" values are tested before the push
     * "flag" values, so an action wins when both are present. When neither matches, a non-VIP user
     * may be offered the daily free theme.
     */
    private fun checkFlags(intent: Intent) {
        val flags = intent.getIntExtra("flag", 0)
        val action = intent.getIntExtra("action", 0)
        val themeId = intent.getIntExtra("themeId", 0)
        log("check action: $flags, $action, $themeId")

        hasFlag = flags != 0 || action != 0
        when {
            // Reapplies the theme carried by a restart. A missing method defaults to "free" and a
            // missing preview to an empty string.
            action == RestartEvent.ACTION_APPLY_THEME -> {
                val preview = intent.getStringExtra("preview")
                val method = intent.getStringExtra("method") ?: "free"
                onThemeApplied(ThemeAppliedEvent(method, preview ?: ""))
            }

            action == RestartEvent.TUTORIAL -> {
                try {
                    // A missing extra sets click to 0. A non-numeric one throws inside the try,
                    // and click keeps its earlier value.
                    click = intent.getStringExtra("extraValues")?.toInt() ?: 0
                } catch (e: Exception) {
                }

                // Resumes the tutorial at its second half (text appearance) instead of the widget
                // step.
                continueTutorial(false)
            }

            flags == FcmPayload.ACTION_UNLOCK -> goUnlock()
            flags == FcmPayload.ACTION_THEMES -> displayThemes("push3")
            flags == FcmPayload.ACTION_NEW_THEME2_HOT_FIX -> displayThemes("push7")
            // Runs the script that ScriptConvertor builds for plugin 54 on the remote console,
            // through displayWidget.
            flags == FcmPayload.ACTION_MEMORY -> displayWidget(54)
            // A pushed theme is offered only when the intent names a nonzero themeId. The id
            // itself is not passed to the dialog here.
            flags == FcmPayload.ACTION_APPLY_THEME -> {
                //显示免费主题
                if (themeId != 0)
                    tryDisplayFreeTheme("push")
            }

            else -> {
                //显示每日免费主题（如果有的话）
                if (!isVIP) {
                    // The "home" source is subject to the once-per-period rule in
                    // tryDisplayFreeTheme; the "push" source is not.
                    tryDisplayFreeTheme("home")
                }
            }
        }
    }

    /**
     * Shows ApplyDailyFreeThemeDialog. It always does so for "push". For other sources it does so
     * at most once per period, counting periods from the last time a push was received.
     */
    private fun tryDisplayFreeTheme(from: String) {
        val gap = RemoteConfig().getInt(RemoteConfig.ALARM_GAP_HOUR).toLong() * 3600000
        val time = bPref.getReceivePushTime()
        // day counts whole periods since that push. For example, with a 24-hour gap and a push 50
        // hours ago, 50/24 gives day 2. A stored time of 0 gives -1, so non-push sources show
        // nothing until a push has arrived.
        val day = if (time == 0L) -1 else ((System.currentTimeMillis() - time) / gap).toInt()
        log("tryDisplayFreeTheme -> $day")
        // The isFirstTimeUsing key includes the period number, so each period is tracked
        // separately, e.g. "display_free_theme2".
        if (from == "push" || (day >= 0 && configurations.isFirstTimeUsing("display_free_theme$day"))) {
            ApplyDailyFreeThemeDialog(this, from).show()
        }
    }

    /**
     * Each call creates a new helper and replaces the stored one, so onDestroy ends only the most
     * recent redemption.
     */
    override fun redeem(code: String) {
        redeemPremiumHelper = RedeemPremiumHelper(this)
        redeemPremiumHelper?.redeem(code)
    }

    override fun onDestroy() {
        super.onDestroy()
        redeemPremiumHelper?.end()
    }

    /**
     * Runs only when the remote console can execute scripts; otherwise the request is dropped
     * without feedback.
     */
    private fun displayWidget(plugin: Int) {
        if (mRemoteActivity is IScriptExecutor) {
            log("executing...$plugin")
            (mRemoteActivity as IScriptExecutor).execute(ScriptConvertor.getScript(plugin, ""))
        }
    }

    /**
     * Blocks the resume ad while the unlock dialog is open. On completion, whatever the status,
     * the free widget unlock is saved and WidgetUnlockEvent is posted.
     */
    private fun goUnlock() {
        shouldBlockAdOnResume = true
        WatchAdToUnlockDialogYouKnowWhatThisClassIsReallyNotUsedSoDontLookAtIt(
            this,
            "unlock"
        ).doShow(
            { status ->
                bPref.setUnlockWidget4Free()
                EventBus.getDefault().post(WidgetUnlockEvent())
            }
        )
    }

    /**
     * Delegates to campaignHelper. If the helper is not ready yet, it waits one second and retries
     * once with the same arguments; after that it reports failure through onFailed.
     */
    override fun displayCampaign(
        parent: ViewGroup,
        key: String,
        from: String,
        type: Int,
        onSucceed: () -> Unit,
        onFailed: () -> Unit,
        onClicked: () -> Unit
    ) {
        if (campaignHelper == null) {
            log("CampaignHelper is null, retry = $retry")
            if (!retry) {
                retry = true
                // Handler() with no arguments binds to the calling thread's looper, so the retry
                // is posted back to the thread that called this method.
                Handler().postDelayed({
                    displayCampaign(
                        parent,
                        key,
                        from,
                        type,
                        onSucceed,
                        onFailed,
                        onClicked
                    )
                }, 1000)
            } else {
                // Second miss: onFailed runs immediately, and onSucceed and onClicked are never
                // called for this request.
                onFailed.invoke()
            }
        } else {
            campaignHelper!!.displayCampaign(this, key, parent, type, from, onSucceed, onFailed, onClicked)
        }
    }

    override fun start() {
    }

    /**
     * Lists the activities that answer the "com.ss.aris.start" action in the default category.
     * queryIntentActivities returns an empty list when none are installed.
     */
    private fun getAllThemes(): List<ResolveInfo> {
        val intent = Intent("com.ss.aris.start")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        return packageManager.queryIntentActivities(intent, 0)
    }

    /**
     * Picks the welcome-back path by tier. VIP users get an in-app message. Premium users and
     * everyone else are sent to login, each with a different message text.
     */
    private fun displayWelcomeBackDialog(user: UserInfo) {
        when {
            user.isVIPPremium -> displayWelcomeBack(R.string.welcome_back_vip)
            user.isPremium -> displayWelcomeBackPremium(user, R.string.promotion_go_premium_msg_discount)
            else -> displayWelcomeBackPremium(user, R.string.welcome_back_nill)
        }
    }


    private fun displayWelcomeBack(content: Int) {
        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_welcome_back)
        dialog.show()

        dialog.findViewById<TextView>(R.id.purchase_msg_promotion).setText(content)

        dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener { v -> dialog.dismiss() }
    }

    /**
     * user is not read here; only the message resource and a fixed title reach LoginActivity.
     */
    private fun displayWelcomeBackPremium(user: UserInfo, content: Int) {
        LoginActivity.start(
            this,
            R.string.login_to_access_your_premiumship,
            content
        )
    }

    /**
     * Warms the image cache for the banners of seven campaign keys.
     */
    private fun preloadCampaigns() {
        preloadCampaign(RemoteConfig.CAMPAIGN_CONFIG)
        preloadCampaign(RemoteConfig.CAMPAIGN_EXIT)
        preloadCampaign(RemoteConfig.CAMPAIGN_INTERSTITIAL_GO_PREMIUM)
        preloadCampaign(RemoteConfig.CAMPAIGN_STORE)
        preloadCampaign(RemoteConfig.CAMPAIGN_REWARD_FAILED)
        preloadCampaign(RemoteConfig.CAMPAIGN_BANNER)
        preloadCampaign(RemoteConfig.CAMPAIGN_INTERSTITIAL)
    }

    /**
     * Starts a download for each http or https banner not requested before, so the image is
     * probably cached when the campaign shows. Banners that are not web URLs are skipped.
     */
    private fun preloadCampaign(key: String) {
        Campaign.getInstances(this, key).forEach { cp ->
            if (cp.banner.startsWith("https://") || cp.banner.startsWith("http://")) {
                //start download
                if (preloadingSet.contains(cp.banner)) return@forEach
                // The URL is recorded before the download starts, so a failed download is not
                // requested again by this instance.
                preloadingSet.add(cp.banner)
                log("preloading: $key -> ${cp.banner}")
                WrapImageLoader.getInstance().loadImage(
                    cp.banner,
                    object : WrapImageLoader.OnImageLoadCallback {
                        // Load failures are ignored; the campaign itself still decides what to
                        // show.
                        override fun onFailed() {

                        }

                        override fun onImageLoaded(bm: Bitmap?) {
                            log("preloaded: ${cp.banner}")
                        }
                    }
                )
            }
        }
    }

    /**
     * Syncs new themes from the server into the local table, at most once every
     * CHECK_THEMES_TIME_MIN minutes, and announces the newest valid theme through the EventBus.
     */
    private fun preloadThemes() {
        val last = bPref.getLastThemesCheckTime()
        // Minutes since the last check. For example, with an interval of 120, a check 90 minutes
        // ago skips the sync while 150 minutes proceeds. A stored 0 gives a huge difference, so
        // the first check always runs.
        val diff = (System.currentTimeMillis() - last) / 60000L

        val interval = remoteConfig.getInt(RemoteConfig.CHECK_THEMES_TIME_MIN)
        log("preload: $diff, $interval")
        if (diff < interval) {
            log("do not preload themes")
            return
        }

        val now = System.currentTimeMillis()
        // Fetches the newest local theme by lastUpdateTime; its updateTime becomes the lower bound
        // for the server query.
        val localThemes = Select()
            .from(Theme2::class.java).where("lastUpdateTime < ?", now)
            .orderBy("lastUpdateTime DESC")
            .execute<Theme2>()

        // With no local themes the bound is the epoch, so the server returns its whole theme list.
        val timestamp = if (localThemes.isEmpty()) 0L else localThemes[0].updateTime
        val date = Date(timestamp)
        log("preload themes: $date")

        ThemeLoadHelper.report(this, "home")

        SaasFactory.getThemes(this).greaterThan("updatedAt", date)
            .orderByDescending("updatedAt")
            .find(object : IFoundCallback {
                override fun found(objects: List<ISObject>?) {
                    // The check time is stamped only when the server answers. onFailed leaves the
                    // old time, so the next resume tries again.
                    bPref.updateLastThemesCheckTime()
                    if (objects != null && objects.isNotEmpty()) {
                        log("found " + objects.size)
                        var appliedThemeIds = ""
                        var first: Theme2? = null
                        for (seriesObj in objects) {
                            val theme = Theme2(seriesObj)
                            log("found: " + theme.sId)
                            // first keeps the first valid theme in server order. Because the query
                            // sorts by updatedAt descending, that is the newest valid one.
                            if (first == null && theme.isValid)
                                first = theme
                            // Invalid themes are neither saved locally nor listed in the id
                            // string.
                            if (theme.isValid) {
                                theme.save()
                                // Ids are joined with a trailing semicolon each, e.g. two themes
                                // give "a;b;".
                                appliedThemeIds += "${theme.sId};"
                            }
                        }
                        log("has new themes")
                        // On the very first sync (empty local table) nothing is marked as new, so
                        // a fresh install does not flag the whole catalogue.
                        if (localThemes.size != 0) {
                            configurations.addNewThemes(appliedThemeIds)
                        }
                        // Stores the newest preview and posts HasNewThemeEvent with its server id
                        // and preview, for subscribers to react.
                        if (first != null) {
                            configurations.setHasNewThemes(first.previewUrl)
                            EventBus.getDefault().post(HasNewThemeEvent(first.serverId, first.previewUrl))
                        }

                    } else {
                        log("found zero")
                    }
                }

                override fun onFailed(msg: String?) {

                }
            })
    }

    /**
     * Reacts only when a subscription has ended (isSub true, isVIP false). It then shows a
     * cancellation dialog whose button opens a support email and closes the dialog.
     */
    @Subscribe
    fun onPremiumChanged(event: PremiumChangeEvent) {
        if (!event.isVIP && event.isSub) {
            //subscription cancelled
            val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_vip_cancelled)
            dialog.show()

            dialog.findViewById<View>(R.id.btn_contact_support)
                .setOnClickListener {
                    WebsiteUtil.sendEmail(
                        this,
                        "support@mail.example",
                        "Premium has been cancelled",
                        ""
                    )
                    dialog.dismiss()
                }

            // When the remote flag is on, closing the dialog reapplies the theme returned by
            // getRestoredTheme.
            if (remoteConfig.getBoolean(RemoteConfig.RESTORE_THEME_VIP_CANCELLED))
                dialog.setOnDismissListener {
                    val restoredTheme = configurations.getRestoredTheme()
                    ApplyThemeHelper.applyTheme(this, restoredTheme, "")
                }
        }
    }

    /**
     * Writes a row to the remote "Purchases" table: user id, SKU, price, state, app version,
     * package, order id and the stored original referrer. It then reports success or failure to
     * runnable, which defaults to a no-op.
     */
    private fun updatePurchaseRecord(
        item: PurchaseItem,
        states: Int,
        user: UserInfo,
        runnable: (Boolean) -> Unit = {}
    ) {
        val leanCloudObject = LeanCloudObject()
        leanCloudObject.setName("Purchases")
        leanCloudObject.put("uId", user.id ?: "")
        leanCloudObject.put("sku", item.skuId)
        leanCloudObject.put("price", item.price)
        leanCloudObject.put("states", states)
        leanCloudObject.put("version", Methods.getVersionName())
        leanCloudObject.put("packageName", packageName)
        leanCloudObject.put("orderId", item.orderId)
        val original = bPref.getOriginal()
        leanCloudObject.put("original", original ?: "")

        log("update purchase: " + user.id + ", " + item.skuId)
        leanCloudObject.save(object : ISucceedCallback {
            override fun onFail(msg: String?) {
                runnable.invoke(false)
            }

            override fun onSucceed(key: String?) {
                runnable.invoke(true)
            }
        })
    }

    /**
     * Marks the user as VIP on the remote "Users" row for every SKU except INAPP_SINGLE, for which
     * nothing happens. On failure it calls itself with retry + 1 until maxRetryReached stops it.
     */
    private fun updateVIPStates(item: PurchaseItem, user: UserInfo, retry: Int = 0) {

        var pDialog: Dialog? = null

        // The progress dialog and the write test the same SKU condition, so pDialog is non-null
        // whenever the write callbacks run.
        if (item.skuId != BillingConstants.INAPP_SINGLE) {
            pDialog = ProgressDialog.show(
                this,
                getString(R.string.loading),
                getString(R.string.writing_purchase_information)
            )
        }

        if (item.skuId != BillingConstants.INAPP_SINGLE) {

            val leanCloudObject = LeanCloudObject()
            leanCloudObject.setName("Users")
            leanCloudObject.setObjectId(user.id)
            leanCloudObject.put("isVIP", true)
            leanCloudObject.save(object : ISucceedCallback {
                override fun onSucceed(key: String?) {
                    pDialog?.dismiss()
                    displayVIPDialog(user.packageName)
                }

                override fun onFail(msg: String?) {
                    log("update purchase failed")
                    pDialog?.dismiss()
                    // Trace: failures at retry 0 through 4 each start another attempt and a toast
                    // naming the retry that just failed. A failure at retry 5 reaches MAX_RETRY,
                    // and the error dialog appears instead.
                    if (!maxRetryReached(user.packageName, retry)) {
                        updateVIPStates(item, user, retry + 1)
                        Toast.makeText(
                            this@Home,
                            getString(R.string.retry_on_failure_to_write_purchase_info, retry),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })

        }

    }

    /**
     * Confirms VIP status. If the layout contains the "more" button (looked up by another
     * package's id), tapping it opens the theme store and closes the dialog.
     */
    private fun displayVIPDialog(name: String) {
        PurchaseAnalystics.log(this, name, "displayVIPDialog")

        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_became_vip)
        dialog.show()

        val btnRequestTheme = dialog.findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_more)
        if (btnRequestTheme != null) {
            btnRequestTheme.setOnClickListener { v ->
                ThemeStore2Fragment.start(this, packageName)
                dialog.dismiss()
            }
        }
    }

    /**
     * Once retry reaches MAX_RETRY, logs the event, shows a failure dialog offering to send an
     * email, and returns true. Below that it returns false with no side effects.
     */
    private fun maxRetryReached(packageName: String, retry: Int): Boolean {
        if (retry >= MAX_RETRY) {
            PurchaseAnalystics.log(this, packageName, "purchaseVIPMaxRetry")
            AlertDialog.Builder(this, com.ss.views.R.style.Base_Theme_AppCompat_Dialog)
                .setTitle(R.string.failed)
                .setMessage(R.string.failed_to_write_purchase_info)
                .setPositiveButton(R.string.send_email) { di, which ->
                    val data = Intent(Intent.ACTION_SENDTO)
                    data.type = "text/plain"
                    data.putExtra(Intent.EXTRA_TEXT, "")
                    data.putExtra(Intent.EXTRA_TITLE, "Aris Premium Error in purchasing VIP")
                    data.data = Uri.parse("mailto:support@mail.example")
                    data.putExtra(Intent.EXTRA_SUBJECT, "")
                    // A chooser lets the user pick the mail app that handles the mailto
                    // ACTION_SENDTO intent.
                    startActivity(Intent.createChooser(data, getString(R.string.send_email)))
                    di.dismiss()
                }
                .show()
            return true
        }
        return false
    }

    /**
     * Shows the push on the remote console with its title, body, link, action and image. Tapping
     * it opens FirebaseMessageHandleActivity with the same payload.
     */
    @Subscribe
    fun onPushNotificationEvent(event: PushNotificationEvent) {
        (mRemoteActivity as IPushNotification)
            .displayNotification(
                event.payload.title,
                event.payload.body,
                event.payload.link,
                event.payload.action,
                event.image
            ) { _ ->
                startActivity(
                    FirebaseMessageHandleActivity.getIntent(
                        this,
                        event.payload
                    )
                )
            }
    }

    /**
     * Loads the contact pipe only on consoles that implement IContact.
     */
    @Subscribe
    fun onEnableContactEvent(event: EnableContactEvent) {
        if (mRemoteActivity is IContact) {
            (mRemoteActivity as IContact).loadContactPipe()
        }
    }

    /**
     * Disables the contact pipe only on consoles that implement IContact.
     */
    @Subscribe
    fun onDisableContactEvent(event: DisableContactEvent) {
        if (mRemoteActivity is IContact) {
            (mRemoteActivity as IContact).disableContactPipe()
        }
    }

    @Subscribe
    fun onUserLoginRequestEvent(event: LoginRequestEvent) {
        LoginActivity.start(this)
    }

    /**
     * Routes the chosen wallpaper string into setWallpaper(String), which handles both colours and
     * images.
     */
    @Subscribe
    fun onWallpaperSelected(event: WallpaperSelectedEvent) {
        setWallpaper(event.value)
    }

    /**
     * Resets the remote console when it is a BaseBerrisLauncher, then restarts either way.
     */
    @Subscribe
    fun onResetEvent(event: ResetEvent) {
        if (mRemoteActivity is BaseBerrisLauncher) {
            (mRemoteActivity as BaseBerrisLauncher).reset()
        }
        restart()
    }

    /**
     * On an ITextureAris console, BASE goes through the single-colour ITexture setter and the
     * other types through the typed setter. A plain ITexture console receives the value whatever
     * the type.
     */
    @Subscribe
    fun onTextColorSet(event: TextColorSetEvent) {

        if (mRemoteActivity is ITextureAris) {
            if (event.type === ITextureAris.ColorType.BASE)
                (mRemoteActivity as ITexture).setTextColor(event.value)
            else
                (mRemoteActivity as ITextureAris).setTextColor(event.type, event.value)
        } else if (mRemoteActivity is ITexture) {
            (mRemoteActivity as ITexture).setTextColor(event.value)
        }
    }

    @Subscribe
    fun onFeedStyleChangeEvent(event: FeedStyleChangeEvent) {
        if (mRemoteActivity is INotification) {
            (mRemoteActivity as INotification).onNotificationStyleChanged(event.style)
        }
    }

    /**
     * Only IKeyboardV26 consoles react. configKeyboard posts this event after saving a preset so
     * they reload their input method.
     */
    @Subscribe
    fun onInputMethodChangeEvent(event: InputmethodChangeEvent) {
        if (mRemoteActivity is IKeyboardV26) {
            (mRemoteActivity as IKeyboardV26).setInputMethod(event.method)
        }

    }

    @Subscribe
    fun onKeyboardBackgroundColorSet(event: KeyboardBackgroundColorSetEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).setKeyboardBackground(event.value)
        }
    }

    @Subscribe
    fun onKeyboardTextColorSet(event: KeyboardTextColorSetEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).setKeyboardTextColor(event.value)
        }
    }

    /**
     * Button colour needs IKeyboardV24; a console that implements only IKeyboard ignores it.
     */
    @Subscribe
    fun onKeyboardButtonColorSet(event: KeyboardButtonColorSetEvent) {
        if (mRemoteActivity is IKeyboardV24) {
            (mRemoteActivity as IKeyboardV24).setKeyboardButtonColor(event.value)
        }
    }

    @Subscribe
    fun onKeyboardStyleSet(event: KeyboardStyleSetEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).setKeyboardStyle(event.value)
        }
    }

    @Subscribe
    fun onKeyboardSoundEffectEnabled(event: KeyboardSoundEffectEnableEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).setKeyboardSoundEffectEnabled(event.enabled)
        }
    }

    @Subscribe
    fun onKeyboardHeightSet(event: KeyboardHeightSetEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).setKeyboardHeight(event.value)
        }
    }

    @Subscribe
    fun onKeyboardVibrationSet(event: KeyboardVibrationSetEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).setKeyboardVibrate(event.value)
        }
    }

    @Subscribe
    fun onDisplaySymbolChange(event: DisplaySymbolChangeEvent) {
        if (mRemoteActivity is IKeyboard) {
            (mRemoteActivity as IKeyboard).displaySymbols(event.value)
        }
    }

    /**
     * Applies the text size only on consoles that implement ITextureSize.
     */
    @Subscribe
    fun onTextSizeChange(event: TextSizeChangeEvent) {
        if (mRemoteActivity is ITextureSize) {
            (mRemoteActivity as ITextureSize).setTextSize(event.size)
        }
    }

    /**
     * Analytics are reported only when the event can actually be delivered to an INotification
     * console.
     */
    @Subscribe
    fun onNotificationReceived(event: NotificationEvent) {
        if (mRemoteActivity is INotification) {
            Logger.d(TAG, "received notification")
            Analystics.report(this, "notification_received")
            (mRemoteActivity as INotification).onNotificationEvent(event)
        } else {
            Logger.d(TAG, "received notification but activity is not INotification")
        }
    }

    @Subscribe
    fun onNotificationLifecycleReceived(event: NotificationLifecycleEvent) {
        if (mRemoteActivity is INotification) {
            Logger.d(TAG, "received notification")
            (mRemoteActivity as INotification).onNotificationLifecycleEvent(event)
        } else {
            Logger.d(TAG, "received notification but activity is not INotification")
        }
    }

    /**
     * One-shot action run by onAdDisplayed. onRestartEvent parks a restart here while an ad is on
     * screen.
     */
    private var waitForAdDisplayed = emptyWaitForAdDisplayed()

    /**
     * Runs the parked action and then resets it, so a deferred restart fires once.
     */
    override fun onAdDisplayed() {
        super.onAdDisplayed()
        waitForAdDisplayed()
        waitForAdDisplayed = emptyOnAdDisplayed()
    }

    @Subscribe
    fun onRestartEvent(event: RestartEvent) {
        Logger.d(TAG, "onRestartEvent: $adDisplaying")
        // While adDisplaying is true the restart is stored instead of run. A later request
        // overwrites an earlier one, so only the newest restart survives. displayGoPremiumAd calls
        // onAdDisplayed after a successful ad, and that call runs it.
        if (adDisplaying) {
            waitForAdDisplayed = { restart(event.action, event.preview, event.method) }
        } else {
            restart(event.action, event.preview, event.method)
        }
    }

    @Subscribe
    fun onInstantRunChanged(event: InstantRunChangeEvent) {
        if (mRemoteActivity is IInstantRun) {
            (mRemoteActivity as IInstantRun).updateInstantRuns()
        }
    }

    /**
     * Clears the preview tint on consoles with a system wallpaper preview view.
     */
    override fun finishPreviewWallpaperColor() {
        super.finishPreviewWallpaperColor()
        if (mRemoteActivity is ISystemWallpaper) {
            (mRemoteActivity as ISystemWallpaper).getWallpaperPreviewView().setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Tints the preview view with the colour being previewed.
     */
    override fun previewWallpaperColor(color: Int) {
        super.previewWallpaperColor(color)
        if (mRemoteActivity is ISystemWallpaper) {
            (mRemoteActivity as ISystemWallpaper).getWallpaperPreviewView().setBackgroundColor(color)
        }
    }

    /**
     * Applies a wallpaper string that is either a decimal colour integer or an image reference.
     * Consoles with their own wallpaper view (IWallpaper) show it in-app; all others get the
     * system wallpaper set.
     */
    private fun setWallpaper(wallpaper: String) {

        if (mRemoteActivity is IWallpaper) {
            val wallpaperIv = (mRemoteActivity as IWallpaper).wallpaperView
            try {
                // Only decimal strings count as colours. "-16777216" parses, while a hex form such
                // as "#000000" throws NumberFormatException and is treated as an image reference.
                val color = Integer.parseInt(wallpaper)
                val parent = wallpaperIv.parent
                // When the image view sits inside a HorizontalScrollView, the colour goes on the
                // scroller's background instead of into the image view.
                when (parent) {
                    is HorizontalScrollView -> parent.setBackgroundColor(color)
                    else -> wallpaperIv.setImageDrawable(ColorDrawable(color))
                }

            } catch (e: NumberFormatException) {
                val packageName = (mRemoteActivity as Activity).packageName
                if (wallpaper.contains(packageName)) {
                    wallpaperIv.setImageResource(
                        (mRemoteActivity as IWallpaper)
                            .defaultWallpaper
                            .replace("drawable://", "")
                            .toInt()
                    )
                } else {
                    WrapImageLoader.getInstance()
                        .displayImage(
                            wallpaper,
                            wallpaperIv
                        )
                }
            } catch (e: Exception) {
                // Other errors, such as a defaultWallpaper that is not numeric after stripping,
                // are only printed.
                e.printStackTrace()
            }

        } else {
            // A loading indicator exists only for ISystemWallpaper consoles. It is shown now, and
            // the completion callbacks hide it.
            val loadingView = if (mRemoteActivity is ISystemWallpaper) {
                (mRemoteActivity as ISystemWallpaper).getLoadingWallpaperView()
            } else null
            val dm = resources.displayMetrics
            if (loadingView != null) {
                loadingView.visibility = View.VISIBLE
            }

            try {
                val color = Integer.parseInt(wallpaper)
                // A colour wallpaper becomes a screen-sized bitmap, sized from the display metrics
                // and filled with that colour.
                val bm = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
                Canvas(bm).drawColor(color)
                setWallpaper(bm, setWallpaperCallback(loadingView))
            } catch (e: Exception) {
                log("loading: $wallpaper")
                WrapImageLoader.getInstance().loadImage(
                    wallpaper,
                    setWallpaperLoadCallback(dm, this, loadingView, wallpaper)
                )
            }

        }
    }

    /**
     * Calls WallpaperManager.setBitmap on a new worker thread, then runs then through a Handler
     * created on the calling thread. The caller's thread therefore needs a looper.
     */
    internal fun setWallpaper(bm: Bitmap, then: () -> Unit) {
        val handler = Handler()
        object : Thread() {
            override fun run() {
                super.run()
                WallpaperManager.getInstance(this@Home).setBitmap(bm)
                handler.post { then() }
            }
        }.start()
    }

    /**
     * Once the remote console exists and exposes a long-clickable view, a long press on that view
     * opens config() and consumes the press.
     */
    override fun onTargetCreated() {
        Logger.d(TAG, "onTargetCreated: " + if (mRemoteActivity == null) null else mRemoteActivity!!.javaClass.name)
        if (mRemoteActivity != null && mRemoteActivity is LongClickable) {
            val view = (mRemoteActivity as LongClickable).longClickableView
            Logger.d(TAG, "view == null? " + (view == null))
            view?.setOnLongClickListener {
                config()
                true
            }
        }
    }

    override fun isAdBlocked(): Boolean {
        return bPref.isAdBlocked()
    }

    override fun isConfigurable(): Boolean {
        return bPref.isConfigurable()
    }

    /**
     * The remote key "show_gpit_<from>" defaults to true, so the ad is shown unless that key is
     * explicitly off.
     */
    @Subscribe
    fun onStartInterstitialAd(event: StartInterstitialEvent) {
        log("displayAd7, ${event.from}")
        if (remoteConfig.getBoolean(this, "show_gpit_" + event.from, true))
            displayGoPremiumAd(event.adType, "EPEvent_" + event.from, event.goPremium)
    }

    /**
     * Starts the purchase flow and unblocks the resume ad whatever the outcome. A VIP purchase,
     * single purchase or earned points ends there. A failed purchase offers a free method with a
     * no-op callback; any other status offers it with a callback that shows a resume ad.
     */
    private fun goPremium(earnPoints: Boolean, name: String) {
        goPremium(earnPoints, name, { status ->
            shouldBlockAdOnResume = false
            when (status) {
                IPremium.Status.PURCHASED_VIP, IPremium.Status.PURCHASED_SINGLE, IPremium.Status.EARN_POINTS -> {
                }

                IPremium.Status.PURCHASE_FAILED -> tryShowFreeMethodDialog(name, goPremiumFailedCallback())
                else -> tryShowFreeMethodDialog(name, goPremiumDefaultCallback(this, name))
            }
        })
    }

    /**
     * Shows an ad and logs its status under name. On SUCCEED it opens the go-premium screen when
     * requested and then calls onAdDisplayed, which runs any restart parked by onRestartEvent.
     */
    internal fun displayGoPremiumAd(type: Int, name: String, goPremium: Boolean) {
        displayAd(type, { status ->
            log("try display ad from $name -> $status, $goPremium")
            PurchaseAnalystics.log(this, name, "ad_" + status)
            when (status) {
                BaseInterstitialHome.Status.SUCCEED -> {
                    if (goPremium) {
                        log("showGoPremiumAfterAds2")
                        showGoPremiumAfterAds()
                    }
                    onAdDisplayed()
                }
                else -> {

                }
            }
        })
    }

    /**
     * Offers at most one free path, in priority order: the set-default-home dialog, then the
     * earn-points dialog (capped by WIDGET_FREE_METHOD_MAX), else NONE. In the set-default branch,
     * function is not called.
     */
    private fun tryShowFreeMethodDialog(name: String, function: (IConfigBridge.Status) -> Unit) {
        if (remoteConfig.getBoolean(RemoteConfig.DISPLAY_SET_DEFAULT_HOME_DIALOG)) {
            if (LaunchHelper(this).homeStatus == 1) {
                PurchaseAnalystics.log(this, name, "already_set_default")
            } else {
                UnlockWidget4FreeDialog(this, name, UnlockWidget4FreeDialog.METHOD_SET_DEFAULT_HOME).show()
            }
        } else if (remoteConfig.getBoolean(RemoteConfig.DISPLAY_EARN_POINTS_DIALOG)) {
            val max = remoteConfig.getInt(RemoteConfig.WIDGET_FREE_METHOD_MAX)
            val times = configurations.getCampaignDisplayTimes("int_free_method")
            log("display free method: $times, $max")
            // For example, with max 3: at 2 recorded displays the dialog shows and this display is
            // recorded; at 3 the caller gets NONE instead.
            if (times < max) {
                showFreeMethodDialog(name, function)
                configurations.updateCampaignLastDisplayTime("int_free_method")
            } else {
                function.invoke(IConfigBridge.Status.NONE)
            }
        } else {
            function.invoke(IConfigBridge.Status.NONE)
        }
    }

    /**
     * Does nothing when ads are blocked for this user.
     */
    override fun goFreePremium(from: String) {
        if (!isAdBlocked) {
            GoPremiumFreeDialog(this, from).show()
        }
    }

    /**
     * While free premium is enabled and GO_PREMIUM_FREE_COUNT has not been reached, shows the
     * free-premium dialog and answers NONE at once. Otherwise it shows the watch-ad dialog and,
     * depending on per-source remote flags, may show one more ad before passing on the dialog's
     * status.
     */
    override fun watchAdToUnlock(
        from: String,
        preview: String,
        interstitial: Boolean,
        function: (IConfigBridge.Status) -> Unit
    ) {
        if (remoteConfig.getBoolean(RemoteConfig.GO_PREMIUM_FREE_ENABLED) &&
            configurations.getDisplayedTime("free_premium") < remoteConfig.getInt(RemoteConfig.GO_PREMIUM_FREE_COUNT)
        ) {
            GoPremiumFreeDialog(this, from).show()
            function.invoke(IConfigBridge.Status.NONE)
        } else {
            WatchAdToApplyDialog(this, from, preview, interstitial, mInterstitialAd)
                .doShow { status ->

                    log("watchAdToUnlock then $status")

                    // AD_DISABLED passes straight to the caller, with no extra ad.
                    if (status == IConfigBridge.Status.AD_DISABLED) {
                        function.invoke(status)
                    } else {
                        // The reward key joins the prefix and from with "_". Both ad callbacks
                        // forward the dialog's status, not the ad result, so the unlock does not
                        // depend on the extra ad succeeding.
                        if (remoteConfig.getBoolean(RemoteConfig.GET_REWARD_ON_ADS_DISPLAYED + "_" + from)) {
                            log("GET_REWARD_ON_ADS_DISPLAYED == true")
                            displayAd(
                                AdType.GO_PREMIUM_DIALOG,
                                watchAdToUnlockRewardCallback(this, function, status)
                            )
                        } else if (remoteConfig.getBoolean(
                                this,
                                RemoteConfig.WATCH_AD_SHOW_AD_ON_DISMISS + from,
                                true
                            )
                        ) {
                            // Reached when the dismiss flag is on. Its key joins the prefix and
                            // from with no separator, and it defaults to true when missing.
                            log("WATCH_AD_SHOW_AD_ON_DISMISS == true")
                            displayAd(
                                AdType.GO_PREMIUM_DIALOG,
                                watchAdToUnlockDismissCallback(this, function, status)
                            )
                        } else {
                            function.invoke(status)
                        }
                    }

                }
        }
    }

    /**
     * A GO_PREMIUM result switches to the free-premium dialog, and function is not called. Every
     * other status goes to function.
     */
    override fun applyForFree(from: String, preview: String, function: (IConfigBridge.Status) -> Unit) {
        ApplyForFreeDialog(this, from, preview).show { status ->
            applyForFreeCallback(function, this, from).invoke(status)
        }
    }

    /**
     * If the user chooses to go and earn points, the callback is held in onResumeHold and fires
     * with GO_EARN_POINTS when they come back. Any other choice answers NONE immediately.
     */
    override fun showFreeMethodDialog(name: String, function: (IConfigBridge.Status) -> Unit) {
        UnlockWidget4FreeDialog(this, name, UnlockWidget4FreeDialog.METHOD_EARN_POINTS)
            .setOnDismissCallback { status ->
                if (status == IConfigBridge.Status.GO_EARN_POINTS) {
                    onResumeHold = showFreeMethodDialogResume(function, status)
                } else function.invoke(IConfigBridge.Status.NONE)
            }
            .show()

    }

    private fun handleDecryption(ref: String) {
        val encrypted = ref.replace("encrypted=", "")
        val decrypted = MarketingHelper.decrypt(encrypted)
        log("referrer decryption -> $decrypted")

        val pri = PRI.parse(decrypted)
        if (pri != null) {
            bPref.setOriginal("pipe://id=${pri.id}")
        } else {
            bPref.setOriginal("pipe://NULL")
        }

        if (mRemoteActivity is IScriptExecutor) {
            log("executing...")
            (mRemoteActivity as IScriptExecutor).execute(decrypted)
        }
    }

    /**
     * Fills the given list with themes only when the view is a RecyclerView. Any other view is
     * ignored, and function is never called.
     */
    override fun displayThemes(from: String, view: View, function: (Boolean) -> Unit) {
        if (view is RecyclerView) {
            CampaignHelper(this, bPref, null).displayThemes(billingManager as BillingManager?, view, from, false, function)
        }
    }

    /**
     * Shows a card dialog holding a theme list. Choosing a theme closes it through
     * displayThemesCallback; "more themes" opens the store and leaves the dialog open; cancel or
     * back shows a resume ad.
     */
    override fun displayThemes(from: String) {
        EarnPointsAnalystics.log(this, "${from}_display")
        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_campaign_card)
        dialog.show()

        dialog.findViewById<TextView>(com.ss.arison.R.id.promotion_title).setText(R.string.apply_theme)
        dialog.findViewById<TextView>(R.id.promotion_content).setText(R.string.choose_fav_theme)

        // The banner is hidden so the theme list takes its place in the card.
        dialog.findViewById<View>(R.id.promotion_banner).visibility = View.GONE

        val view = dialog.findViewById<RecyclerView>(com.talsavia.core.R.id.recyclerView)
        view.visibility = View.VISIBLE

        CampaignHelper(this, bPref, null)
            .displayThemes(billingManager as BillingManager?, view, from, false, displayThemesCallback(dialog))

        val btnMoreThemes = dialog.findViewById<TextView>(R.id.promotion_cta)
        btnMoreThemes.setText(R.string.more_themes)
        btnMoreThemes.setOnClickListener {
            ThemeStore2Fragment.start(this, packageName)
        }

        // dismiss() does not fire the cancel listener, so the cancel button and the back key each
        // show one ad, never two.
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        btnCancel.setText(com.ss.arison.R.string.cancel)
        btnCancel.setOnClickListener {
            dialog.dismiss()
            log("displayAd9")
            displayAd(AdType.RESUME_ON_ARIS_PAGE)
        }

        dialog.setOnCancelListener {
            log("displayAd10")
            displayAd(AdType.RESUME_ON_ARIS_PAGE)
        }
    }

    /**
     * Opens the app's store page and sets goingToRateUs so the next onResume grants premium.
     * function(true) runs from the callback of the ad shown on resume.
     */
    private fun rateUs(function: (Boolean) -> Unit) {
        report("rateUsStart")
        log("rateUs")
        report("rateUsWeb")

        goingToRateUs = true
        WebsiteUtil.start(this, FlavorHelper.getAPKUrl(this, packageName))

        showAdOnResume(AdType.AD_RATE_US, {
            report("rateUsComplete2")
            function.invoke(true)
        })
    }

    /**
     * direct skips the prompt. Otherwise OK clears the dismiss listener before closing, so
     * function only gets true through rateUs. The dismiss button, or any other way of closing,
     * runs function(false).
     */
    override fun rateUs(direct: Boolean, function: (Boolean) -> Unit) {

        if (direct) {
            report("rateUsForPremium")
            rateUs(function)
            return
        }

        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_rate_to)
        dialog.show()

        val btnOk = dialog.findViewById<View>(R.id.btn_ok)
        btnOk.setOnClickListener {

            dialog.setOnDismissListener {}
            dialog.dismiss()

            rateUs(function)
        }

        val btnDismiss = dialog.findViewById<View>(R.id.btn_dismiss)
        btnDismiss.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setOnDismissListener { function.invoke(false) }
    }

    /**
     * Shows four preset keyboard styles in a two-column grid. Tapping one saves it through
     * configKeyboard and closes the dialog. The config button opens the keyboard page of
     * ConfigurationFragment without closing it.
     */
    override fun selectKeyboardStyle() {
        Analystics.report(this, "select_keyboard")

        val adapter: BaseQuickAdapter<*, *>

        val list = listOf(
            KeyboardStyle(
                com.ss.arison.R.drawable.keyboard_blue,
                -3881788, Color.TRANSPARENT, -870558209, 5, true, 0
            ),
            KeyboardStyle(
                com.ss.berries.R.drawable.keyboard_green,
                -11287530, Color.TRANSPARENT, -195903211, 2, true, 0
            ),
            KeyboardStyle(
                com.ss.berries.R.drawable.keyboard_red,
                -9737365, Color.TRANSPARENT, -188678144, 0, true, 0
            ),
            KeyboardStyle(
                com.ss.berries.R.drawable.keyboard_yellow, -883862500, Color.TRANSPARENT,
                -188632533, 3, true, 0
            )
        )

        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_keyboards)
        dialog.show()

        val keyboardRv = dialog.findViewById<RecyclerView>(com.talsavia.core.R.id.recyclerView)
        keyboardRv.layoutManager = GridLayoutManager(this, 2)
        adapter = keyboardStyleAdapter(list)

        keyboardRv.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // 6 dp of spacing: all of it on top and half on each side, so neighbouring cells end
            // up 6 dp apart horizontally.
            private val spacing = DisplayUtil.dip2px(this@Home, 6f).toFloat()
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.top = spacing.toInt()
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })

        keyboardRv.adapter = adapter
        keyboardRv.addOnItemTouchListener(keyboardStyleTouchListener(adapter, this, dialog))

        dialog.findViewById<View>(R.id.btn_config_keyboard).setOnClickListener {
            ConfigurationFragment.start(
                this,
                ConfigUtils().getBundle(this, mRemoteActivity!!, pluginPkg ?: ""),
                ConfigurationFragment.CONFIG_KEYBOARD
            )
        }

    }

    /**
     * Saves all six keyboard settings from the preset, then posts InputmethodChangeEvent so an
     * IKeyboardV26 console reloads its input method.
     */
    internal fun configKeyboard(style: KeyboardStyle) {
        configurations.setDisplaySymbols(style.getDisplaySymbols())
        configurations.setKeyboardStyle(style.getKeyboardStyle())
        configurations.setKeyboardTextColor(style.getKeyboardTextColor())
        configurations.setKeyboardBackground(style.getKeyboardBackground())
        configurations.setKeyboardLayout(style.getHeight())
        configurations.setKeyboardButtonColor(style.getKeyboardButtonColor())

        EventBus.getDefault().post(InputmethodChangeEvent(0))
    }

    /**
     * Colour dialog. Picking from the list or the picker previews live through events without
     * saving, and Done saves. Closing any other way after a preview asks whether to keep it; No or
     * cancel shows an ad and reverts.
     */
    override fun selectColorTemplate(from: String) {
        Analystics.report(this, "CT_${from}_show")
        // Read once here, so the preview and the save use the same key-text rule for this session.
        keyboardStyle =
            configurations.getKeyboardStyle(
                KeyboardTheme().keyboardStyle
            )
        val dialog = Dialog(this, com.ss.views.R.style.MGDialog_Translucent)
        dialog.setContentView(R.layout.dialog_select_color_template)
        // If show() throws, the method returns before any listener is set, so nothing can be
        // previewed.
        try {
            dialog.show()
        } catch (e: Exception) {
            return
        }

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.colorRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val list = ColorTemplateFactory.getTemplates()
        recyclerView.adapter = colorTemplateAdapter(list)
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                Analystics.report(this@Home, "CT_${from}_prv_rv")
                previewColor(list[position])
            }
        })

        dialog.findViewById<ColorPickerView>(R.id.colorPicker).addOnColorChangedListener { selectedColor ->
            Analystics.report(this, "CT_${from}_prv_picker")
            // Picker colours fill all four template fields, so keyboard, text, theme and result
            // colours all match.
            previewColor(ConfigTemplate(selectedColor, selectedColor, selectedColor, selectedColor))
        }
        dialog.findViewById<View>(R.id.btn_done).setOnClickListener {
            // The dismiss listener is cleared first, so dismiss() does not also raise the apply
            // question.
            dialog.setOnDismissListener {}
            Analystics.report(this, "CT_${from}_select")
            selectColor()
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
            // Non-null once anything has been previewed, including during an earlier opening of
            // the dialog.
            if (colorTemplate != null) {
                Analystics.report(this, "CT_${from}_dismiss0")
                AlertDialog.Builder(this, com.ss.views.R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle(com.ss.berries.R.string.apply_color)
                    .setMessage(com.ss.berries.R.string.apply_color_content)
                    .setPositiveButton(com.ss.arison.R.string.yes) { _, _ ->
                        selectColor()
                    }
                    .setNegativeButton(com.ss.arison.R.string.no) { _, _ ->
                        log("displayAd11")
                        displayAd(AdType.APPLY_THEME)
                        restoreColor()
                    }
                    .setOnCancelListener {
                        log("displayAd12")
                        displayAd(AdType.APPLY_THEME)
                        restoreColor()
                    }
                    .show()
            } else {
                Analystics.report(this, "CT_${from}_dismiss1")
            }
        }
    }

    /**
     * Undoes a preview by re-posting the saved colours, with the keyboard theme and SingleTheme as
     * fallbacks. The subscribers in this class then repaint the console.
     */
    private fun restoreColor() {
        val keyboardTheme = KeyboardTheme()
        EventBus.getDefault().post(
            KeyboardButtonColorSetEvent(
                configurations.getKeyboardButtonColor(
                    keyboardTheme.keyboardButtonColor
                )
            )
        )
        EventBus.getDefault().post(KeyboardTextColorSetEvent(configurations.getKeyboardTextColor()))

        EventBus.getDefault().post(
            TextColorSetEvent(
                ITextureAris.ColorType.BASE,
                configurations.getTextColor(ITextureAris.ColorType.BASE, theme.colorBase)
            )
        )
        EventBus.getDefault().post(
            TextColorSetEvent(
                ITextureAris.ColorType.THEME,
                configurations.getTextColor(ITextureAris.ColorType.THEME, theme.colorTheme)
            )
        )
        EventBus.getDefault().post(
            TextColorSetEvent(
                ITextureAris.ColorType.PIPE,
                configurations.getTextColor(ITextureAris.ColorType.PIPE, theme.colorPipe)
            )
        )

    }

    /**
     * Saves the previewed template and shows an ad; does nothing if nothing was previewed. Style 3
     * saves white key text; other styles reuse the keyboard colour, as previewColor does.
     */
    private fun selectColor() {
        val c = colorTemplate
        if (c != null) {
            log("displayAd13")
            displayAd(AdType.APPLY_THEME)
            if (keyboardStyle == 3) {
                configurations.setKeyboardButtonColor(c.keyboard)
                configurations.setKeyboardTextColor(Color.WHITE)
            } else {
                configurations.setKeyboardButtonColor(c.keyboard)
                configurations.setKeyboardTextColor(c.keyboard)
            }
            configurations.setTextColor(ITextureAris.ColorType.BASE, c.text)
            configurations.setTextColor(ITextureAris.ColorType.THEME, c.theme)
            configurations.setTextColor(ITextureAris.ColorType.PIPE, c.result)
        }
    }

    /**
     * Only posts events and saves nothing. Remembering ct lets the dismiss listener and
     * selectColor act on it later.
     */
    private fun previewColor(ct: ConfigTemplate) {
        colorTemplate = ct
        if (keyboardStyle == 3) {
            EventBus.getDefault().post(KeyboardButtonColorSetEvent(ct.keyboard))
            EventBus.getDefault().post(KeyboardTextColorSetEvent(Color.WHITE))
        } else {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(ct.keyboard))
            EventBus.getDefault().post(KeyboardButtonColorSetEvent(ct.keyboard))
        }
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.BASE, ct.text))
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.THEME, ct.theme))
        EventBus.getDefault().post(TextColorSetEvent(ITextureAris.ColorType.PIPE, ct.result))
    }

    /**
     * First half of the tutorial: widget selection, then console selection.
     * doStartTutorialCallback then starts the second half. Both steps add their clicks to click.
     */
    private fun doStartTutorial() {
        TutorialSelectWidgetsDialog(this, true, mInterstitialAd)
            .show(false, { applied, but, clicks ->
                TutorialLog.log(this, "apply_widget_$applied")
                click += clicks
                log("click: $click")
                TutorialSelectConsoleDialog(this, true, mInterstitialAd).show(
                    false,
                    doStartTutorialCallback(this)
                )
            }
            )
    }

    /**
     * Second half: text appearance, then the results view, with !typeface passed as its first
     * argument. continueTutorialCallback ends the chain.
     */
    internal fun continueTutorial(skipAll: Boolean) {
        TutorialTextAppearanceDialog(this, true, mInterstitialAd)
            .show(
                skipAll, { typeface, but, clicks ->
                    TutorialLog.log(this, "apply_typeface_$typeface")
                    click += clicks
                    log("click: $click")
                    TutorialResultsViewDialog(this, true, mInterstitialAd).show(
                        !typeface,
                        continueTutorialCallback(this)
                    )
                }
            )
    }

    /**
     * The dialog is not cancellable, so the user must answer. Yes starts the tutorial and reports
     * true; No reports false.
     */
    override fun startTutorial(function: (Boolean) -> Unit) {
        TutorialLog.log(this, "show")

        val dialog = Dialog(this, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_tutorial_start)
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_yes).setOnClickListener {
            dialog.dismiss()
            TutorialLog.log(this, "start1")
            doStartTutorial()
            function.invoke(true)
        }
        dialog.findViewById<View>(R.id.btn_no).setOnClickListener {
            dialog.dismiss()
            function.invoke(false)
        }
    }

    /**
     * Remote config picks the plugin dialog version, and unknown values fall back to V1. V2's
     * second callback opens the purchase flow tagged "selectWidget".
     */
    override fun selectPlugins(slot: Int, id: Int, select: (Int, Boolean) -> Unit) {
        when (remoteConfig.getInt(RemoteConfig.SELECT_PLUGINS_VERSION)) {
            1 -> SelectPluginV1Dialog(slot, this).show()
            2 -> SelectPluginV2Dialog(id, this, mInterstitialAd)
                .show(
                    select,
                    {
                        goPremium(false, "selectWidget")
                    }
                )

            3 -> SelectPluginV3Dialog(slot, id, this, billingManager as BillingManager?)
                .show(select)

            else -> SelectPluginV1Dialog(slot, this).show()
        }
    }

    /**
     * Unless DISABLE_LOGIN_GO_VIP is set, applies the theme whose id is stored in resources and
     * records the resulting applied ids.
     */
    @Subscribe
    fun onPurchaseUnlockWidgets(event: PurchaseUnlockWidgets) {
        if (!remoteConfig.getBoolean(RemoteConfig.DISABLE_LOGIN_GO_VIP)) {
            val selectedList = configurations.applyTheme(resources.getInteger(com.ss.views.R.integer.theme_id))
            ApplyThemeHelper.updateAppliedThemeIds(this, selectedList)
        }
    }

    /**
     * Pro builds show the themes dialog instead of a console picker. Others get V2 or V1,
     * depending on the remote flag.
     */
    override fun selectConsole() {
        if (Methods.isPro()) {
            displayThemes("pro_console")
        } else {
            if (remoteConfig.getBoolean(RemoteConfig.SELECT_CONSOLW_WIDGET_USE_V2)) {
                TutorialSelectWidgetsDialog(this, false, mInterstitialAd)
                    .show(false, selectConsoleCallback())
            } else {
                SelectConsoleWidgetV1Dialog(this).show()
            }
        }
    }

    /**
     * Maps a config item index to its dialog; values not listed do nothing. Dialog callbacks go to
     * configThenDefault, which ignores them, and COLOR passes no callback at all.
     */
    override fun config(i: Int) {
        val then = configThenDefault()

        if (i == IConfigBridge.WALLPAPER) {
            selectWallpaper()
        } else if (i == IConfigBridge.WIDGET) {
            TutorialSelectWidgetsDialog(this, false, mInterstitialAd).show(false, then)
        } else if (i == IConfigBridge.CONSOLE) {
            TutorialSelectConsoleDialog(this, false, mInterstitialAd).show(false, then)
        } else if (i == IConfigBridge.TEXT) {
            TutorialTextAppearanceDialog(this, false, mInterstitialAd).show(false, then)
        } else if (i == IConfigBridge.RESULT) {
            TutorialResultsViewDialog(this, false, mInterstitialAd).show(false, then)
        } else if (i == IConfigBridge.KEYBOARD) {
            TutorialSelectKeyboardDialog(this, false, mInterstitialAd).show(false, then)
        } else if (i == IConfigBridge.COLOR) {
            TutorialSelectColorDialog(this, false, mInterstitialAd).show(false)
        } else if (i == IConfigBridge.SETTINGS) {
            // The flag is set before the settings screen starts.
            isEnteringArisSecondPage = true
            ConfigurationFragment.start(
                this,
                ConfigUtils().getBundle(this, mRemoteActivity!!, pluginPkg ?: "")
            )
        } else if (i == IConfigBridge.POPUP_WINDOW) {
            ConfigPopupWindowDialog(this, mRemoteActivity!!).show()
        }
    }

    @Subscribe
    fun onStartConfig(event: StartConfigEvent) {
        config(event.config)
    }

    /**
     * Final tutorial hook, called from both tutorial callbacks; it has no body.
     */
    internal fun onTutorialFinished() {

    }

}

/**
 * No-op initial and reset values for the one-shot action fields above.
 */
private fun emptyOnResumeHold(): () -> Unit = {}
private fun emptyOnResume(): () -> Unit = {}
private fun emptyWaitForAdDisplayed(): () -> Unit = {}
private fun emptyOnAdDisplayed(): () -> Unit = {}

/**
 * Callback for the single config dialogs; it ignores all three results.
 */
private fun configThenDefault(): (Boolean, Boolean, Int) -> Unit = { alive, _, _ ->

}

/**
 * Callback for the V2 console picker; it ignores all three results.
 */
private fun selectConsoleCallback(): (Boolean, Boolean, Int) -> Unit = { _, _, _ ->

}

/**
 * Callback used after a failed purchase; it ignores the status.
 */
private fun goPremiumFailedCallback(): (IConfigBridge.Status) -> Unit = {

}

/**
 * Unblocks the resume ad, shows one and logs its status under name. The status handed to this
 * callback is ignored.
 */
private fun goPremiumDefaultCallback(home: Home, name: String): (IConfigBridge.Status) -> Unit = { ad ->
    home.shouldBlockAdOnResume = false

    home.displayAd(
        AdType.RESUME_ON_ARIS_PAGE,
        { status ->
            home.log("displayAd5: $status")
            PurchaseAnalystics.log(home, name, "ad_" + status)
        })

}

/**
 * Logs the ad result and then forwards the status captured before the ad was shown.
 */
private fun watchAdToUnlockRewardCallback(
    home: Home,
    function: (IConfigBridge.Status) -> Unit,
    status: IConfigBridge.Status
): (BaseInterstitialHome.Status) -> Unit = { result ->
    home.log("display ad on reward or dismiss ->" + result)
    function.invoke(status)
}

/**
 * Same behaviour as the reward callback; the dismiss-flag path uses it.
 */
private fun watchAdToUnlockDismissCallback(
    home: Home,
    function: (IConfigBridge.Status) -> Unit,
    status: IConfigBridge.Status
): (BaseInterstitialHome.Status) -> Unit = { result ->
    home.log("display ad on reward or dismiss ->" + result)
    function.invoke(status)
}

private fun applyForFreeCallback(function: (IConfigBridge.Status) -> Unit,
                                 home: Home,
                                 from: String): (IConfigBridge.Status) -> Unit
    = { status ->
    if (status == IConfigBridge.Status.GO_PREMIUM) {
        // A GO_PREMIUM choice opens the free-premium dialog instead of answering the caller.
        home.goFreePremium(from)
    } else
        function.invoke(status)
}

/**
 * Holds function and status until onResume runs the returned action.
 */
private fun showFreeMethodDialogResume(function: (IConfigBridge.Status) -> Unit, status: IConfigBridge.Status): () -> Unit = {
    function.invoke(status)

}

/**
 * Any selection outcome closes the theme dialog.
 */
private fun displayThemesCallback(dialog: Dialog):(Boolean) -> Unit = {_ ->
    dialog.dismiss()
}

/**
 * Binds a preset tile: keyboard and button backgrounds come from the style's resources, and the
 * same text colour goes on all six sample keys.
 */
private fun keyboardStyleAdapter(list: List<KeyboardStyle>) = object : BaseQuickAdapter<KeyboardStyle, BaseViewHolder>(
    R.layout.item_keyboard_style, list
) {
    override fun convert(helper: BaseViewHolder, item: KeyboardStyle) {
        helper.setBackgroundRes(R.id.keyboard, item.getKeyboardBackground())
        helper.setBackgroundRes(R.id.keyboardButtons, item.getKeyboardStyle())

        helper.setTextColor(R.id.key1, item.getKeyboardTextColor())
            .setTextColor(R.id.key2, item.getKeyboardTextColor())
            .setTextColor(R.id.key3, item.getKeyboardTextColor())
            .setTextColor(R.id.key4, item.getKeyboardTextColor())
            .setTextColor(R.id.key5, item.getKeyboardTextColor())
            .setTextColor(R.id.key6, item.getKeyboardTextColor())
    }
}

/**
 * Reports the 1-based position, e.g. the third tile gives "selectKeyboard_3", then saves that
 * preset and closes the dialog.
 */
private fun keyboardStyleTouchListener(
    adapter: BaseQuickAdapter<*, *>,
    home: Home,
    dialog: Dialog
) = object : OnItemClickListener() {
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        home.report("selectKeyboard_" + (position + 1))
        // Reads from the adapter's data, so position indexes the preset list passed into the
        // adapter.
        home.configKeyboard(adapter.data[position] as KeyboardStyle)
        dialog.dismiss()
    }
}

private fun colorTemplateAdapter(list: List<ConfigTemplate>) = object : BaseQuickAdapter<ConfigTemplate, BaseViewHolder>(
    R.layout.item_color_template, list
) {
    // The sample text gets the template's text colour. The indicator tint uses the theme colour
    // and is set only from API 21, where backgroundTintList exists; hence the NewApi suppression.
    @SuppressLint("NewApi")
    override fun convert(helper: BaseViewHolder, item: ConfigTemplate) {
        helper.setTextColor(com.ss.berries.R.id.tv_keyboard, item.text)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helper.itemView.findViewById<View>(com.ss.berries.R.id.indicator)
                .backgroundTintList = ColorStateList.valueOf(item.theme)
        }
    }
}

/**
 * Ends the first half: logs, adds clicks, then starts the second half with skipAll set to
 * !typeface.
 */
private fun doStartTutorialCallback(home: Home) = { typeface: Boolean, _: Boolean, clicks: Int ->
    TutorialLog.log(home, "apply_console_$typeface")
    home.click += clicks
    home.log("click: ${home.click}")
    home.continueTutorial(!typeface)
    home.onTutorialFinished()
}

/**
 * Ends the tutorial. When widgets is true and the remote flag is on, a plugin request dialog comes
 * first, and onTutorialFinished runs once it closes.
 */
private fun continueTutorialCallback(home: Home) = { widgets: Boolean, _: Boolean, clicks: Int ->
    TutorialLog.log(home, "apply_result_$widgets")

    home.click += clicks
    home.log("click: ${home.click}")

    if (widgets && home.remoteConfig.getBoolean(RemoteConfig.SHOW_PLUGIN_REQUEST_WHEN_TUTORIAL_COMPLETE)) {
        UnlockThirdPartyPluginDialog(home)
            .show(
                { _ -> home.onTutorialFinished() }
            )
    } else {
        home.onTutorialFinished()
    }
}

/**
 * Hides the loading indicator once the wallpaper is set; does nothing when there is no indicator.
 */
private fun setWallpaperCallback(view: View?): () -> Unit = {
    view?.visibility = View.GONE
}

/**
 * Image callback for system wallpapers. A failed load hides the indicator and shows a toast. A
 * loaded bitmap is set directly, and a null bitmap falls back to loading the same URL through
 * GlideHelper.
 */
private fun setWallpaperLoadCallback(
    dm: DisplayMetrics,
    home: Home,
    view: View?,
    wallpaper: String
): WrapImageLoader.OnImageLoadCallback = object : WrapImageLoader.OnImageLoadCallback {
    override fun onFailed() {
        view?.visibility = View.GONE
        Toast.makeText(home, com.ss.berries.R.string.failed, Toast.LENGTH_SHORT).show()
    }

    override fun onImageLoaded(bitmap: Bitmap?) {
        if (bitmap != null)
            home.setWallpaper(bitmap, setWallpaperCallback(view))
        else
            GlideHelper.getInstance(home)
                .loadImageBitmap(wallpaper) { bitmap ->
                    if (bitmap != null) {
                        // copy(..., true) yields a mutable bitmap, which Canvas needs in order to
                        // draw on it.
                        val bm = bitmap.copy(bitmap.config, true)
                        val canvas = Canvas(bm)
                        val alphaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                        alphaPaint.color = -0x4d000000
                        // The rectangle covers the screen size from dm and is painted in
                        // alphaPaint's colour over the copy before it is set as the wallpaper.
                        val drawer = RectF(0f, 0f, dm.widthPixels.toFloat(), dm.heightPixels.toFloat())
                        canvas.drawRect(drawer, alphaPaint)
                        home.setWallpaper(bm, setWallpaperCallback(view))
                    }
                }
    }
}
