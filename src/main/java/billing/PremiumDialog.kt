/*
 * Shows a purchase dialog with two choices: a single unlock (or a monthly subscription when remote
 * config enables subscriptions) and a VIP purchase, and runs the purchase through an IBillManager.
 * The constructor's init blocks build the dialog, adapt the layout to name, and start SKU price
 * queries whose callbacks later write prices into the two cards. The buy button picks a SKU from
 * selection, hasSubs and the promotion state, may route through login first, and hands successful
 * purchases to onInAppItemPurchased, which writes records and VIP state through LeanCloudObject
 * saves and sets status. The dialog receives login results on EventBus only between show() and
 * dismissal, and reports the final status to dismissCallback when it closes.
 */
package billing

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ss.berris.IPremium
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.berris.saas.LeanCloudObject
import com.ss.berris.widget.ProgressDialog
import com.ss.common.Logger
import com.ss.berries.R

import configs.RemoteConfig

import dimension.FlavorHelper

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.saas.ISucceedCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import production.ProductionHelper

/**
 * name is a context key: it picks the dialog type, the title and subtitle texts, whether the
 * single card is usable, and the discount SKU, and it is sent as the source with every analytics
 * event.
 */
class PremiumDialog(val activity: Activity,
                    val billingManager: IBillManager,
                    val name: String,
                    val callback: PurchaseItemCallback? = null) {
    private var screenshotUrl: String? = null
    private var bannerUrl: String? = null

    /**
     * Created with no explicit Looper, so it binds to the constructing thread's looper. Posting
     * through it runs callbacks after the current purchase or dismiss handler has returned.
     */
    private val handler = Handler()

    /**
     * Outcome of this dialog. It starts as NONE, is changed by purchase results and by login
     * events, and is read when the dismiss listener's posted runnable runs.
     */
    var status = IPremium.Status.NONE
    var dismissCallback: (IPremium.Status) -> Unit = fun(it) {}

    /**
     * Upper bound on retry in updateVIPStates. Retry starts at 0 and a failed save is retried
     * while retry < 5, so the VIP flag save is tried at most six times (retry 0..5).
     */
    private val MAX_RETRY = 5

    companion object {
        /**
         * The three factories differ only in the setter they chain. Each one shows a progress
         * dialog and initialises a fresh BillManagerWrap, and only builds the PremiumDialog once
         * init reports back, because the constructor queries SKU details right away.
         */
        fun showWithScreenshot(activity: Activity, name: String, url: String,
                               callback:((IPremium.Status) -> Unit) = fun(it) {}) {
            val dialog = ProgressDialog.show(activity, activity.getString(R.string.loading),
                    activity.getString(R.string.please_wait))
            val billingManager = BillManagerWrap(activity)
            // The progress dialog is dismissed only after show() returns. An exception from the
            // constructor goes to the catch block before that dismiss line runs.
            billingManager.init(activity) {
                try {
                    PremiumDialog(activity, billingManager, name).setScreenshotUrl(url).setDismissCallback(callback).show()
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun showWithBanner(activity: Activity, name: String, banner: String,
                           callback:((IPremium.Status) -> Unit) = fun(it) {}) {
            val dialog = ProgressDialog.show(activity, activity.getString(R.string.loading),
                    activity.getString(R.string.please_wait))
            val billingManager = BillManagerWrap(activity)
            billingManager.init(activity) {
                try {
                    PremiumDialog(activity, billingManager, name).setBannerUrl(banner).setDismissCallback(callback).show()
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun show(activity: Activity, name: String, callback:((IPremium.Status) -> Unit) = fun(it) {}) {
            val dialog = ProgressDialog.show(activity, activity.getString(R.string.loading),
                    activity.getString(R.string.please_wait))
            val billingManager = BillManagerWrap(activity)
            billingManager.init(activity) {
                try {
                    PremiumDialog(activity, billingManager, name).setDismissCallback(callback).show()
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Registration must come before any login flow, because login results only arrive as
     * UserLoginEvent. EventBus throws if the same subscriber registers twice, and a second show()
     * swallows that throw here.
     */
    fun show() {
        log("show")
        try {
            dialog.show()
            EventBus.getDefault().register(this)
        }
        catch (e: Exception){}
    }

    /**
     * Signed-in user. It is read from UserManager at the end of initInApp and replaced by
     * onUserLoggedIn. Its id is written into purchase records and used as the object id of the VIP
     * save.
     */
    var user: UserInfo? = null


    val bPref = BerrisPreference(activity)

    /**
     * Epoch milliseconds at which the promotion ends, loaded from preferences.
     * startPromotionCountDown can push it forward by one hour for the "discount" dialog.
     */
    var promotionEndTime = 0L

    /**
     * Filled by both querySkuDetails callbacks, keyed by SKU id. A later result for the same id
     * overwrites the earlier one.
     */
    val SKUS = HashMap<String, SkuItem>()

    private var hasSubs: Boolean = false


    /**
     * True when the single-unlock card is shown disabled. select() then refuses index 0. It is
     * forced back to false when subscriptions are on, because card 0 becomes the subscription
     * card.
     */
    private var singleNotApplicatable = false

    /**
     * 0 means the single or subscription card, 1 means the VIP card. It starts at 0 so that
     * select(1) during init passes select's same-value check and paints the VIP card.
     */
    var selection = 0

    /**
     * Set only for "discount" and "freePremium". It makes the VIP card show the INAPP_VIP_DISCOUNT
     * price instead of the INAPP_VIP price.
     */
    private var hasDiscount = false

    /**
     * Remote flags are read once, at construction. Later changes to the config do not affect an
     * open dialog.
     */
    val remoteConfig = RemoteConfig()
    val displayOriginalPrice = remoteConfig.getBoolean(RemoteConfig.DISPLAY_ORIGINAL_PRICE)
    val displayCountDown = remoteConfig.getBoolean(RemoteConfig.DISPLAY_COUNT_DOWN)
    val loginRequiredGoVIP = remoteConfig.getBoolean(RemoteConfig.LOGIN_REQUIRED_GO_VIP)
    val disableLoginGoVIP = remoteConfig.getBoolean(RemoteConfig.DISABLE_LOGIN_GO_VIP)

    /**
     * Kotlin runs property initialisers and init blocks in textual order. This block therefore
     * sets hasSubs before the block that calls initInApp, which branches on it throughout.
     */
    init {
        hasSubs = remoteConfig.getBoolean(activity, RemoteConfig.HAS_SUBSCRIPTION,
                RemoteConfig.DEFAULT_HAS_SUBSCRIPTION)
    }

    private val context: Activity
    private val dialog: Dialog


    init {
        context = activity
        // The two preview names get a bottom sheet with the translucent style. Every other name
        // gets a plain Dialog with the MGDialog style.
        dialog = if (name != "previewWidget" && name != "previewTheme") Dialog(activity, com.ss.views.R.style.MGDialog) else {
            BottomSheetDialog(activity, com.ss.views.R.style.MGDialog_Translucent)
        }
    }

    /**
     * The layout is filled and the price queries start inside the constructor, so builder setters
     * called after construction only change already-built views.
     */
    init {
        initPromotionEndTime()
        initInApp()
        // Dismissal always unregisters from EventBus, whichever path closed the dialog, and
        // reports status. The callback is posted, so it sees any status set later in the same
        // message.
        dialog.setOnDismissListener {
            log("dismiss")
            try {
                EventBus.getDefault().unregister(this)
            }
            catch (e: Exception){}
            handler.post { dismissCallback.invoke(status) }
        }

    }

    private fun setContentView(layout: Int) {
        dialog.setContentView(layout)
    }

    /**
     * Views are looked up in the dialog's content, so these lookups only work after setContentView
     * in initInApp has run.
     */
    private fun <T : View?> findViewById(id: Int): T? {
        return dialog.findViewById<T>(id)
    }

    private fun dismiss() {
        dialog.dismiss()
    }

    private fun setCanceledOnTouchOutside(b: Boolean) {
        dialog.setCanceledOnTouchOutside(b)
    }

    fun setScreenshotUrl(url: String): PremiumDialog {
        screenshotUrl = url
        return this
    }

    fun setBannerUrl(url: String): PremiumDialog {
        bannerUrl = url
        return this
    }

    fun setDismissCallback(dismissCallback: (IPremium.Status) -> Unit): PremiumDialog {
        this.dismissCallback = dismissCallback
        return this
    }

    /**
     * Read once at construction. isPromotionOver and the countdown both compare this cached value
     * against the current time.
     */
    private fun initPromotionEndTime() {
        promotionEndTime = bPref.getPromotionEndTime()
    }

    /**
     * For "tooManyVideos" the promotion is never treated as over, and no countdown is started.
     */
    private fun forVideoPromotion(): Boolean {
        return name == "tooManyVideos"
    }

    private fun lastMinute(): Boolean {
        return name == "lastMinute"
    }

    /**
     * Builds the whole UI in one pass: per-name texts, the card setup, async price fills, and the
     * buy, cancel and login handlers. It ends with a "display" analytics event.
     */
    private fun initInApp() {
        setContentView(R.layout.dialog_go_premium_v2)

        val cancelBtn = findViewById<View>(R.id.btn_cancel)
        // The cancel button is hidden unless the remote key "premium_cancel_btn" is true. It
        // defaults to false.
        cancelBtn?.visibility = if (remoteConfig.getBoolean(context, "premium_cancel_btn", false)) View.VISIBLE else View.GONE

        val tvSubtitle = findViewById<TextView?>(R.id.premium_dialog_subtitle_tv)
        // Names not listed fall to else, which only changes the subtitle for pro builds. Only
        // "config", the three ad names, "discount" and "freePremium" disable the single card.
        when (name) {
            "unlockWidget" -> {
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.item_locked_content)
            }
            "previewWidget" -> {
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.item_locked_widget)
                findViewById<View?>(R.id.premium_banner)?.visibility = View.GONE
                findViewById<View?>(R.id.btn_login)?.visibility = View.GONE
            }
            "previewTheme" -> {
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.item_locked_content)
                findViewById<View?>(R.id.premium_banner)?.visibility = View.GONE
                findViewById<View?>(R.id.btn_login)?.visibility = View.GONE
            }
            "selectWidget" -> {
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.item_locked_widget)
            }
            "config" -> {
                singleNotApplicatable = true
            }
            "feedAd", "bannerAd", "Ads" -> {
                singleNotApplicatable = true
                findViewById<TextView?>(R.id.premium_dialog_title_tv)?.setText(R.string.too_many_ads)
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.remove_ads_n_unlock_widget)
            }
            "applyTheme", "configTheme" -> {
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.theme_contains_locked_feature)
            }
            "features" -> {
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.feature_require_premium)
            }
            "tooManyVideos" -> {
                findViewById<TextView?>(R.id.premium_dialog_title_tv)?.setText(R.string.tired_of_videos)
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.unlock_widget_promotion)
            }
            "landscape" -> {
                findViewById<ImageView>(R.id.premium_banner)?.setImageResource(com.ss.arison.R.drawable.premium_porsche)
                findViewById<TextView?>(R.id.premium_dialog_title_tv)?.setText(R.string.car_mode_locked_title)
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.car_mode_locked_subtitle)
            }
            "discount" -> {
                singleNotApplicatable = true
                hasDiscount = true
                findViewById<TextView?>(R.id.premium_dialog_title_tv)?.setText(R.string.go_premium)
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.limited_offer)
            }
            "freePremium" -> {
                singleNotApplicatable = true
                hasDiscount = true
                findViewById<TextView?>(R.id.premium_dialog_title_tv)?.setText(R.string.go_premium)
                tvSubtitle?.visibility = View.VISIBLE
                tvSubtitle?.setText(R.string.limited_offer)
            }
            else -> {
                if(ProductionHelper.isPro()) {
                    tvSubtitle?.visibility = View.VISIBLE
                    tvSubtitle?.setText(R.string.pro_premium_explained)
                }
            }
        }

        // Example: name "Ads" with hasSubs true gives false, so the single card stays selectable
        // as the monthly subscription.
        singleNotApplicatable = singleNotApplicatable && !hasSubs

        if (Methods.isAdsDisabled()) {
            findViewById<View>(R.id.privilege_5)?.visibility = View.GONE
        }

        // Tapping outside closes the dialog. That still runs the dismiss listener, so
        // dismissCallback receives the current status.
        setCanceledOnTouchOutside(true)

        // The VIP card is preselected before the card texts are filled. select only recolours
        // cards, rows and the buy button text, so the order does not matter for it.
        select(1)
        val card0 = findViewById<CardView>(R.id.premium_selection_single)
        val card1 = findViewById<CardView>(R.id.premium_selection_multiple)

        if (hasSubs) {
            card0?.findViewById<TextView>(R.id.purchase_title)?.setText(R.string.free_trial)
            card0?.findViewById<TextView>(R.id.purchase_desc)?.setText(R.string.monthly_subs)
            card1?.findViewById<TextView>(R.id.purchase_title)?.setText(R.string.title_subscribe_vip)
            card1?.findViewById<TextView>(R.id.purchase_desc)?.setText(R.string.unlock_all_contents_iap)
        } else {
            card1?.findViewById<TextView>(R.id.purchase_title)?.setText(R.string.title_subscribe_vip)
            card1?.findViewById<TextView>(R.id.purchase_desc)?.setText(R.string.access_vip)
            card0?.findViewById<TextView>(R.id.purchase_title)?.setText(R.string.title_subscribe_single)
            // A disabled single card gets a disabled background and a "not applicable"
            // description, and its price is struck through. Setting flags replaces all paint flags
            // with strike-through plus anti-alias.
            if (singleNotApplicatable) {
                findViewById<View>(R.id.privilege_1)?.visibility = View.GONE
                card0?.setCardBackgroundColor(context.resources.getColor(R.color.backgroundDialogDisabled))
                card0?.findViewById<TextView>(R.id.purchase_desc)?.setText(R.string.not_applicatable)
                card0?.findViewById<TextView>(R.id.purchase_price)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            } else {

                card0?.findViewById<TextView>(R.id.purchase_desc)?.setText(R.string.access_single)
            }

        }
        // Pro users cannot switch cards. For everyone else the clicked card's id decides: the
        // multiple card selects 1 and any other view selects 0.
        val listen = listener@ { v: View ->
            if (Methods.isPro()) return@listener
            if (v.id == R.id.premium_selection_multiple) {
                select(1)
            } else {
                select(0)
            }
        }
        card0?.setOnClickListener(listen)
        card1?.setOnClickListener(listen)

        card0?.findViewById<TextView>(R.id.purchase_price_promotion)?.visibility = View.GONE
        card0?.findViewById<TextView>(R.id.purchase_price_original)?.visibility = View.GONE

        // All four in-app products are queried in one call. Which price lands on which card is
        // decided per SKU in the callback below.
        val skus = listOf(BillingConstants.INAPP_SINGLE, BillingConstants.INAPP_VIP,
                BillingConstants.INAPP_VIP_DISCOUNT, BillingConstants.INAPP_VIP_ORIGINAL)

        log("query skus. has subs: $hasSubs")

        // The subscription is queried separately with the SUBS type. Its price is formatted as a
        // per-month string on card 0, unless the user is pro, whose card shows the premium text
        // instead.
        if (hasSubs) {
            billingManager.querySkuDetails(
                    listOf(BillingConstants.SUB_MONTHLY),
                    BillingConstants.SUBS
            ) {
                it?.forEach {
                    SKUS[it.sku] = it
                    if (it.sku == BillingConstants.SUB_MONTHLY && !Methods.isPro()) {
                        card0?.findViewById<TextView>(R.id.purchase_price)?.text = context.getString(R.string.price_p_month, it.price)
                    }
                }
            }
        }

        // A null result leaves the default layout prices. The first loop records every SKU, and
        // the second one updates views and the shared BillingConstants prices.
        billingManager.querySkuDetails(skus, BillingConstants.INAPP) {
            log("query skus -> ${it?.size}")
            it?.apply {
                for (i in this) {
                    SKUS[i.sku] = i
                }

                for (i in this) {
                    log("sku: ${i.sku}")
                    when (i.sku) {
                        // The single price goes to card 0 only without subscriptions and for
                        // non-pro users. The video promotion shows it as a struck "original" price
                        // (when enabled) instead of the plain price.
                        BillingConstants.INAPP_SINGLE -> {
                            BillingConstants.PRICE_SINGLE = i.price
                            if (!hasSubs && !Methods.isPro()) {
                                if (forVideoPromotion()) {
                                    val c = findViewById<ViewGroup>(R.id.premium_selection_single)

                                    if (displayOriginalPrice) {
                                        c?.findViewById<TextView?>(R.id.purchase_price_original)?.text =
                                            Html.fromHtml(
                                                context.getString(
                                                    R.string.promotion_original_price,
                                                    i.price
                                                )
                                            )
                                    }
                                } else {
                                    findViewById<View>(R.id.premium_selection_single)?.findViewById<TextView?>(
                                        R.id.purchase_price
                                    )?.text = i.price
                                }
                            }
                        }
                        // This, the discount branch and the original-price branch all write the
                        // same price view. With the promotion over and hasDiscount set, two
                        // branches write it, and whichever SKU comes later in the returned list
                        // wins.
                        BillingConstants.INAPP_VIP -> {
                            if (!isPromotionOver() && !hasDiscount) {
                                findViewById<View>(R.id.premium_selection_multiple)?.findViewById<TextView?>(
                                    R.id.purchase_price
                                )?.text = i.price
                            }
                        }
                        BillingConstants.INAPP_VIP_DISCOUNT -> {
                            BillingConstants.PRICE_VIP_DISCOUNT = i.price
                            if (hasDiscount) {
                                findViewById<View>(R.id.premium_selection_multiple)?.findViewById<TextView?>(
                                    R.id.purchase_price
                                )?.text = i.price

                            }
                        }
                        // After the promotion ends, the original price becomes the VIP price.
                        // Before that, it is only shown as the struck original price, and a
                        // countdown runs next to the promoted price.
                        BillingConstants.INAPP_VIP_ORIGINAL -> {
                            BillingConstants.PRICE_VIP_ORIGINAL = i.price
                            val multipleGroup =
                                findViewById<ViewGroup>(R.id.premium_selection_multiple)

                            if (isPromotionOver()) {
                                multipleGroup?.findViewById<TextView?>(R.id.purchase_price)?.text =
                                    i.price

                                if (displayCountDown) {
                                    multipleGroup?.findViewById<TextView?>(R.id.purchase_price_promotion)?.setText(
                                        R.string.promotion_is_over
                                    )
                                }
                            } else {
                                if (displayOriginalPrice)
                                    multipleGroup?.findViewById<TextView?>(R.id.purchase_price_original)?.text =
                                        Html.fromHtml(
                                            context.getString(
                                                R.string.promotion_original_price,
                                                i.price
                                            )
                                        )

                                // neverEnd is true only for "discount". Example: for "landscape"
                                // with displayCountDown on, the countdown runs until
                                // promotionEndTime and then shows "promotion is over".
                                if (displayCountDown && !forVideoPromotion()) {
                                    startPromotionCountDown(
                                        name == "discount",
                                        multipleGroup?.findViewById(R.id.purchase_price_promotion),
                                        findViewById(R.id.last_minute_counting)
                                    )
                                }

                            }
                        }
                    }
                }
            }

        }

        // Runs right after the queries are issued. The async callbacks check isPro themselves so
        // that they do not overwrite this card's text.
        if (Methods.isPro()) {
            val card = findViewById<CardView>(R.id.premium_selection_single)
            card?.setCardBackgroundColor(Color.GRAY)
            card?.findViewById<TextView?>(R.id.purchase_price)?.setText(R.string.you_are_premium)
        }

        findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_go_premium)?.setOnClickListener {
            val name = if (selection == 0) {
                if (hasSubs) "Sub" else "Single"
            } else {
                "VIP"
            }
            PurchaseAnalystics.log(
                    activity,
                    this@PremiumDialog.name,
                    "start$name"
            )

            // Card 0 buys the monthly subscription or the single unlock. For VIP, an ended
            // promotion wins over the name: "discount" with promotionEndTime in the past buys
            // INAPP_VIP_ORIGINAL, and with time left it buys INAPP_VIP_DISCOUNT.
            val productSku = if (selection == 0) {
                if (hasSubs) BillingConstants.SUB_MONTHLY else BillingConstants.INAPP_SINGLE
            } else {
                when {
                    isPromotionOver() -> BillingConstants.INAPP_VIP_ORIGINAL
                    this.name == "discount" -> BillingConstants.INAPP_VIP_DISCOUNT
                    else -> BillingConstants.INAPP_VIP
                }
            }

            // Wrapped so the login gate below can run it right away or defer it until a
            // UserLoginEvent. Success goes through a progress dialog into onInAppItemPurchased,
            // and cancellation goes straight to the constructor's callback.
            val runnable: () -> Unit = {
                billingManager.purchase(activity, productSku, object : PurchaseItemCallback {
                    override fun onPurchasesUpdated(item: PurchaseItem) {
                        PurchaseAnalystics.log(activity, this@PremiumDialog.name, "purchased$name")
                        val pDialog = ProgressDialog.show(activity, context.getString(R.string.loading),
                                context.getString(R.string.writing_purchase_information))
                        onInAppItemPurchased(item, pDialog)
                    }

                    override fun onPurchaseCancelled(item: PurchaseItem, code: Int) {
                        callback?.onPurchaseCancelled(item, code)
                    }
                })
            }

            runnable.let {
                // Login is asked for only when VIP is selected or subscriptions are on, no user
                // with a non-empty id exists, and loginRequiredGoVIP is set. Otherwise the
                // purchase starts at once.
                if (selection == 1 || hasSubs) { //need to login
                    if (userExisted()) {
                        it.invoke()
                    } else {
                        if (loginRequiredGoVIP) {
                            PurchaseAnalystics.log(activity, this@PremiumDialog.name, "login4VIP")
                            // The purchase waits for the next UserLoginEvent. onUserLoggedIn runs
                            // the runnable even when the event carries no user.
                            login(it)
                        } else {
                            it.invoke()
                        }
                    }
                } else {
                    it.invoke()
                }
            }
        }

        findViewById<View>(R.id.btn_cancel)?.setOnClickListener {
            // A cancel click only reaches a Callback subtype, and it is posted. Dismissal still
            // follows, so dismissCallback fires as well.
            if (callback is Callback) handler.post { callback.onCancelClicked() }
            dismiss()
        }


        // Read after the click handlers are set up. Those handlers read user only when clicked, by
        // which time this value or a login result is in place.
        user = UserManager(context).user
        val btnLogin = findViewById<TextView>(R.id.btn_login)
        if (user == null) {
            log("user is null")
            btnLogin?.text = Html.fromHtml(context.getString(R.string.login_if_have_account))
            btnLogin?.visibility = View.VISIBLE
            btnLogin?.setOnClickListener {
                // Logging in from this button closes the dialog when the account is already
                // premium, because onUserLoggedIn sets status to PURCHASED_VIP first.
                login {
                    if (status == IPremium.Status.PURCHASED_VIP) dismiss()
                }
            }

        } else {
            log("how come user is not null??? ${user?.nickName}")
            btnLogin?.visibility = View.GONE
        }

        PurchaseAnalystics.log(activity, name, "display")
    }

    /**
     * Example: with promotionEndTime 0 (or any past time) this is true for every name except
     * "tooManyVideos".
     */
    private fun isPromotionOver(): Boolean {
        return if (forVideoPromotion()) false else promotionEndTime < System.currentTimeMillis()
    }

    /**
     * Hours are not wrapped at 24. Example: 3,725,000 ms → 3725 s → 1 h, 125 s left → 2 min, 5 s →
     * "01:02:05"; 90,000,000 ms gives "25:00:00".
     */
    private fun msToTime(ms: Long): String {
        // 1- Convert to seconds:
        var seconds = (ms / 1000).toInt()
        // 2- Extract hours:
        val hours = seconds / 3600 // 3,600 seconds in 1 hour
        seconds -= hours * 3600
        // 3- Extract minutes:
        val minutes = seconds / 60 // 60 seconds in 1 minute
        // 4- Extract the remaining seconds:
        seconds -= minutes * 60
        return formatNumber(hours) + ":" + formatNumber(minutes) + ":" + formatNumber(seconds)
    }

    /**
     * Pads single digits to two characters. Example: 7 → "07", 12 → "12".
     */
    private fun formatNumber(number: Int): String {
        return if (number >= 10) "" + number else "0" + number
    }

    /**
     * Uses its own Handler. It runs the first tick at once through run(), then reschedules itself
     * every 1000 ms while time remains, writing the same remaining time into both views.
     */
    private fun startPromotionCountDown(neverEnd: Boolean, textView: TextView?, contentTv: TextView?) {
        val handler = Handler()
        object : Runnable {
            override fun run() {
                val ms = promotionEndTime - System.currentTimeMillis()
                if (ms > 0) {
                    textView?.text = context.getString(R.string.promotion_ends_in, msToTime(ms))
                    contentTv?.text = Html.fromHtml(context.getString(R.string.last_minute_discount_content, msToTime(ms)))
                    handler.postDelayed(this, 1000)
                } else if (neverEnd) {
                    // Adds one hour to the shared end time. For "discount" this keeps
                    // isPromotionOver false, so the buy button keeps choosing INAPP_VIP_DISCOUNT
                    // rather than the original price.
                    promotionEndTime += 1000 * 60 * 60
                } else {
                    textView?.setText(R.string.promotion_is_over)
                    contentTv?.setText(R.string.promotion_is_over)
                }
            }

        }.run()
    }

    private fun getDialogBuilder(): AlertDialog.Builder {
        return AlertDialog.Builder(context, com.ss.views.R.style.Base_Theme_AppCompat_Dialog)
    }

    private fun onPurchaseFailed() {

    }

    /**
     * Handles a completed purchase in three ways. An invalid order id is recorded as failed. A
     * single unlock is recorded and reported. Any other SKU, including the monthly subscription,
     * is treated as VIP.
     */
    private fun onInAppItemPurchased(it: PurchaseItem, pDialog: Dialog) {
        log("onInAppItemPurchased")
        // A failed order check still writes a Purchases record with the invalid-id code, so the
        // order id is stored on the server. The user is then offered an email chooser that carries
        // the order id.
        if (!FlavorHelper.isOrderValid(it.orderId)) {
            PurchaseAnalystics.log(activity, name, "invalidOrderId")
            updatePurchaseRecord(it, PurchaseItem.ERROR_CODE_INVALID_ID)
            status = IPremium.Status.PURCHASE_FAILED
            handler.post { callback?.onPurchasesUpdated(it) }
            pDialog.dismiss()
            getDialogBuilder().setTitle(R.string.invalid_id)
                    .setMessage(R.string.failed_to_purchase_invalid_id)
                    .setPositiveButton(R.string.send_email) { di, id ->
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, "Aris Premium Invalid Order id: ${it.orderId}")
                        intent.putExtra(Intent.EXTRA_TITLE, "Aris Premium Invalid Order Id")
                        intent.data = Uri.parse("mailto:support@launcher.example")
                        intent.putExtra(Intent.EXTRA_SUBJECT, "")
                        activity.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)))
                        di.dismiss()
                    }.show()
        } else {
            log("valid")
            // This local name shadows the property, so the analytics call below uses this.name for
            // the source.
            val name = when (it.skuId) {
                BillingConstants.INAPP_SINGLE -> "Single"
                BillingConstants.SUB_MONTHLY -> "Sub"
                else -> "VIP"
            }
            PurchaseAnalystics.log(
                    activity,
                    this.name,
                    "update$name"
            )

            if (it.skuId == BillingConstants.INAPP_SINGLE) {
                log("single")
                updatePurchaseRecord(it, PurchaseItem.CODE_SUCCEED)
                pDialog.dismiss()
                status = IPremium.Status.PURCHASED_SINGLE
                handler.post { callback?.onPurchasesUpdated(it) }
                handler.post { displayPromotionDialog() }
            } else {
                log("set VIP")
                // The VIP flag is saved to local preferences and broadcast before any server
                // write, so the app treats the user as VIP even if the later saves fail.
                bPref.setPremiumVIP(true)
                handler.post { EventBus.getDefault().post(PremiumChangeEvent(true)) }
                // With this remote flag set, VIP completes without writing a purchase record or
                // the user's VIP field.
                if (disableLoginGoVIP) {
                    status = IPremium.Status.PURCHASED_VIP
                    handler.post {
                        callback?.onPurchasesUpdated(it)
                        pDialog.dismiss()
                        displayVIPDialog()
                    }
                } else {
                    if (user == null) {
                        handler.post {
                            login {
                                // The record's success flag is ignored; updateVIPStates runs
                                // either way. If login produced no user, updateVIPStates just runs
                                // its then block.
                                updatePurchaseRecord(it, PurchaseItem.CODE_SUCCEED) { _ ->
                                    updateVIPStates(it, pDialog = pDialog)
                                }
                            }
                        }
                    } else {
                        handler.post {
                            updatePurchaseRecord(it, PurchaseItem.CODE_SUCCEED) { _ ->
                                updateVIPStates(it, pDialog = pDialog)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns true once retry reaches MAX_RETRY. It then marks the purchase failed, reports
     * cancellation with code -203, closes this dialog, and offers an error email.
     */
    private fun maxRetryReached(it: PurchaseItem, retry: Int): Boolean {
        if (retry >= MAX_RETRY) {
            PurchaseAnalystics.log(activity, name, "MaxRetry")
            status = IPremium.Status.PURCHASE_FAILED
            handler.post { callback?.onPurchaseCancelled(it, -203) }
            dismiss()
            getDialogBuilder().setTitle(R.string.failed)
                    .setMessage(R.string.failed_to_write_purchase_info)
                    .setPositiveButton(R.string.send_email) { di, id ->
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, "Error message: [max retry reached]")
                        intent.putExtra(Intent.EXTRA_TITLE, "Aris Premium Error in purchasing VIP")
                        intent.data = Uri.parse("mailto:support@launcher.example")
                        intent.putExtra(Intent.EXTRA_SUBJECT, "")
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)))
                        di.dismiss()
                    }.show()
            return true
        }
        return false
    }

    /**
     * Defaults can refer to earlier parameters. The default then block captures this call's it and
     * pDialog, and a call without pDialog opens a new progress dialog. With no user it finishes at
     * once; for INAPP_SINGLE it does nothing.
     */
    private fun updateVIPStates(it: PurchaseItem, retry: Int = 0,
                                pDialog: Dialog? = ProgressDialog.show(activity, context.getString(R.string.loading),
                                        context.getString(R.string.writing_purchase_information)),
                                then: () -> Unit = {
                                    status = IPremium.Status.PURCHASED_VIP
                                    displayVIPDialog()
                                    pDialog?.dismiss()
                                    handler.post { callback?.onPurchasesUpdated(it) }
                                }
    ) {
        log("updateing VIP states")
        // let runs on the dialog itself. The return inside exits updateVIPStates, so the save
        // below runs only when user is non-null.
        user ?: let {
            then();return
        }

        if (it.skuId != BillingConstants.INAPP_SINGLE) {
            // Writes isVIP into the "Users" object whose objectId is the signed-in user's id.
            LeanCloudObject().apply {
                setName("Users")
                objectId = user!!.id
                put("isVIP", true)
            }.save(object : ISucceedCallback {
                override fun onFail(msg: String) {
                    log("update purchase failed: $msg")
                    PurchaseAnalystics.log(activity, name, "Retry")
                    if (!maxRetryReached(it, retry)) {
                        // Retries pass the same pDialog, so no new progress dialog opens. The
                        // toast shows the retry count from before the increment; the first failure
                        // shows 0.
                        updateVIPStates(it, retry + 1, pDialog)
                        Toast.makeText(context, context.getString(R.string.retry_on_failure_to_write_purchase_info, retry), Toast.LENGTH_LONG).show()
                    } else {
                        pDialog?.dismiss()
                    }
                }

                override fun onSucceed(key: String) {
                    log("update purchase succeed")
                    then()
                }

            })
        }
    }


    /**
     * Saves one "Purchases" object per call. A missing user or a missing original is stored as an
     * empty string, and function receives true or false depending on which save callback fires.
     */
    private fun updatePurchaseRecord(it: PurchaseItem, states: Int, function: (Boolean) -> Unit = {}) {
        log("updating purchase record....")
        LeanCloudObject().apply {
            setName("Purchases")
            put("uId", user?.id ?: "")
            put("sku", it.skuId)
            put("price", it.price)
            put("states", states)
            put("version", Methods.getVersionName())
            put("packageName", context.packageName)
            put("orderId", it.orderId)
            put("original", bPref.getOriginal() ?: "")
        }.apply {
            log("update purchase: ${user?.id}, ${it.skuId}")
        }.save(object : ISucceedCallback {
            override fun onSucceed(key: String) {
                function.invoke(true)
            }

            override fun onFail(msg: String) {
                function.invoke(false)
            }

        })
    }


    private fun log(msg: String) {
        Logger.d("BillingDialog", msg)
    }

    private fun displayPromotionDialog() {

    }

    /**
     * Dismissing this dialog runs the dismiss listener. Every caller sets status to PURCHASED_VIP
     * first, so dismissCallback receives that value.
     */
    private fun displayVIPDialog() {
        PurchaseAnalystics.log(
                activity,
                name,
                "displayVIPDialog"
        )
        val dialog = Dialog(context, com.ss.views.R.style.MGDialog).apply {
            setContentView(R.layout.dialog_became_vip)
            show()
            FlavorHelper.setupVIPDialog(this)
        }

        this.dismiss()
    }


    /**
     * True only for a user whose id is non-null and non-empty. The return inside apply exits the
     * function.
     */
    private fun userExisted(): Boolean {
        return if (user != null) {
            user?.id?.apply {
                if (length > 0) return true
            }
            false
        } else {
            false
        }
    }

    /**
     * Holds the action to run after the next login event. Each login() call replaces it.
     */
    var loginRunnable: () -> Unit = {}

    /**
     * There is no direct result from LoginActivity. The stored runnable only runs if this dialog
     * is registered on EventBus when UserLoginEvent arrives, which show() arranges.
     */
    private fun login(loginRunnable: () -> Unit) {
        this.loginRunnable = loginRunnable
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    /**
     * Runs on EventBus's default posting thread. A user with either premium flag sets status to
     * PURCHASED_VIP, and any other user sets LOGGED_IN, before the pending runnable runs.
     */
    @Subscribe
    fun onUserLoggedIn(event: UserLoginEvent) {
        if (event.user != null) {
            findViewById<View?>(R.id.btn_login)?.visibility = View.GONE
            status = if (event.user.isPremium || event.user.isVIPPremium) {
                IPremium.Status.PURCHASED_VIP
            } else {
                IPremium.Status.LOGGED_IN
            }
            user = event.user
            loginRunnable()
        } else {
            loginRunnable.invoke()
        }

    }

    /**
     * The layout is already set by the constructor, so this works right after construction. It
     * returns this for chaining with the other setters.
     */
    fun setPremiumTitle(stringId: Int): PremiumDialog {
        findViewById<TextView?>(R.id.go_premium_title)?.setText(stringId)
        return this
    }

    fun setPremiumButton(stringId: Int): PremiumDialog {
        findViewById<TextView?>(aris.hacker.launcher.terminal.R.id.btn_go_premium)?.setText(stringId)
        return this
    }

    /**
     * Ignores index 0 when the single card is disabled, and ignores repeats. Row 0 of the
     * privilege group is skipped. Every other row must be a ViewGroup with an ImageView at child 0
     * and a TextView at child 1, or the casts throw.
     */
    private fun select(it: Int) {
        if (singleNotApplicatable && it == 0) return
        if (selection == it) return

        val priviligeGroup = findViewById<ViewGroup>(R.id.privilege_group)
        val card0 = findViewById<CardView>(R.id.premium_selection_single)
        val card1 = findViewById<CardView>(R.id.premium_selection_multiple)

        if (it == 0) {
            if (!hasSubs) {
                findViewById<TextView?>(aris.hacker.launcher.terminal.R.id.btn_go_premium)?.setText(R.string.unlock)
            }
            card0?.setCardBackgroundColor(context.resources.getColor(R.color.blue))
            card1?.setCardBackgroundColor(context.resources.getColor(R.color.backgroundDialogDescend))
        } else {
            findViewById<TextView?>(aris.hacker.launcher.terminal.R.id.btn_go_premium)?.setText(R.string.go_premium)
            card0?.setCardBackgroundColor(context.resources.getColor(R.color.backgroundDialogDescend))
            card1?.setCardBackgroundColor(context.resources.getColor(R.color.blue))
        }

        val count = priviligeGroup?.childCount ?: 0

        for (i in 1 until count) {
            val viewGroup = priviligeGroup?.getChildAt(i) as ViewGroup
            val icon = viewGroup.getChildAt(0) as ImageView
            val desc = viewGroup.getChildAt(1) as TextView

            // Without subscriptions, choosing the single card crosses out each privilege row, grey
            // and struck through. Every other choice shows the rows white with a tick, and setting
            // flags to 0 clears the strike-through.
            if (it == 0 && !hasSubs) {
                desc.setTextColor(context.resources.getColor(com.ss.arison.R.color.gray))
                desc.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                icon.setImageResource(R.drawable.ic_premium_cross)
            } else {
                desc.setTextColor(context.resources.getColor(com.ss.arison.R.color.white))
                desc.paint.flags = 0
                icon.setImageResource(R.drawable.ic_premium_tick)
            }
        }

        selection = it
    }

    private fun animate(oldView: View?, newView: View?) {
        if (oldView == null || newView == null) return

        val animTime = 200L
        oldView.animate()
                .setDuration(animTime)
                .alpha(0f)
                .setInterpolator(DecelerateInterpolator())
                .translationX(oldView.width.toFloat())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .start()

        newView.alpha = 0f
        newView.translationX = newView.width.toFloat()
        newView.visibility = View.VISIBLE
        newView.animate()
                .setDuration(animTime)
                .alpha(1f)
                .setInterpolator(DecelerateInterpolator())
                .translationX(0f)
                .start()
    }

    /**
     * A constructor callback of this type also receives cancel-button clicks, posted through the
     * handler before the dialog closes.
     */
    interface Callback : PurchaseItemCallback {

        fun onCancelClicked()
    }

}
