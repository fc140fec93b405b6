/*
 * Builds the view for a terminal-style plugin and decides whether it stays locked until the user
 * unlocks it through a chain of offers. The host calls onCreate, then getDisplayView, then tryLock
 * and start, and finally onDestroy; plugin must be assigned before tryLock or unlock. Tapping the
 * lock area leads through premium, free-method, set-home, rate-us, login and rewarded-ad offers,
 * and each success ends in unlock. Unlocking one slot (1 or 2) can offer to unlock the other, and
 * plugin instances coordinate through EventBus events keyed by slot.
 */
package com.ss.arison.plugins

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.ss.aris.open.console.Console
import com.ss.aris.open.util.Logger
import com.ss.arison.R
import com.ss.arison.multiple.LockPluginEvent
import com.ss.berris.IDialog
import com.ss.berris.IPremium
import com.ss.berris.StartInterstitialEvent
import com.ss.berris.analystics.Analystics
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.impl.Methods
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.target.SimpleTarget

import configs.RemoteConfig

import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.bridge.ITutorial
import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class AbsPlugin(val mContext:Context,
                         val mConsole:Console,
                         val parent: ViewGroup?): ITerminal {
    override val context: Context
        get() = mContext
    override val console: Console
        get() = mConsole

    var animationFinished = false
    lateinit var contentView: View
    var slot = 0
    private var isDestroyed = false
    private var login2Unlock = false

    open fun onCreate(){
        EventBus.getDefault().register(this)
    }

    private var pluginConsoleView: AbsConsoleView? = null
    abstract fun onCreateView(parent: ViewGroup): View

    /**
     * A consoleStyle of -1 returns a bare content view and leaves pluginConsoleView null, so later
     * lock, unlock, colour, typeface, tutorial and start calls skip the console frame. Any other
     * style wraps the content in the factory's console frame and returns that frame's view, so the
     * caller gets a different root. Either way contentView is set here, and it must be read only
     * after this call.
     */
    fun getDisplayView(consoleStyle: Int): View{
        log("getDisplayView")

        if(consoleStyle == -1){
            contentView = onCreateView(FrameLayout(context))
            return contentView
        }

        pluginConsoleView = ConsoleViewFactory.getPluginView(consoleStyle)
        pluginConsoleView!!.setup(this, parent)
        contentView = onCreateView(pluginConsoleView!!.getContentView())
        pluginConsoleView!!.addView(contentView)

        return pluginConsoleView!!.view
    }

    lateinit var plugin: PluginObj

    val remoteConfig = RemoteConfig()
    val configs = InternalConfigs(mContext)
    /**
     * Fields initialise in declaration order, so remoteConfig and configs already exist here; the
     * result is fixed once per instance at construction.
     */
    private val displayingTutorial = remoteConfig.getBoolean(RemoteConfig.SHOW_PLUGIN_TUTURIAL_ON_START) && configs.isFirstTimeUsing(
        "tutorial_select_plugin")

    var themeColor = Color.WHITE

    override fun onConfigButtonClick(){
        // Opens plugin selection only when the context is both an IDialog and an IConfigBridge;
        // otherwise the click does nothing.
        if (mContext is IDialog) {
            report("config", "select")
            if(mContext is IConfigBridge) {
                log("select: $originalId")
                mContext.selectPlugins(slot, originalId) { selected, preview ->
                    log("preview: $originalId, $selected")
                    if (preview) {
                        report("preview", selected.toString())
                    } else {
                        report("select", selected.toString())
                    }

                    // A chosen plugin goes to iSettings when it is set, and only otherwise to the
                    // console when that console is an IPluginSetting.
                    iSettings?.select(slot, selected)?: kotlin.run {
                        if(mConsole is IPluginSetting)
                            mConsole.select(slot, selected)
                    }
                }
            }
        }
    }

    open fun hasBoundaries() = true

    /**
     * then runs only when the context is an IPremium; otherwise the whole continuation is silently
     * dropped.
     */
    private fun goPremium(from: String, then: (Boolean) -> Unit){
        if(mContext is IPremium)
            mContext.goPremium(true, from) {
               then(it)
            }
    }
    /**
     * Defaults to the console when it implements IPluginSetting, so it is null only when the
     * console doesn't or a caller clears it.
     */
    var iSettings: IPluginSetting ?= if(mConsole is IPluginSetting) mConsole else null
    private val countToLock = remoteConfig.getInt(RemoteConfig.COUNT_TO_LOCK_WIDGET)

    /**
     * Highlights the console frame's button with a circle as wide as the button. Without a console
     * frame, then runs at once.
     */
    private fun displayTutorial(then: () -> Unit = {}) {
        report("plugin", "tutorial")
        pluginConsoleView?.run {
            Spotlight.with(mContext as Activity)
                .setOverlayColor(R.color.background)
                .setDuration(200L)
                .setAnimation(DecelerateInterpolator(2f))
                .setTargets(
                    SimpleTarget.Builder(mContext).setPoint(button)
                        .setShape(Circle(button.width.toFloat()))
                        .setTitle(mContext.getString(R.string.tutorial_plugin_more_title))
                        .setDescription(mContext.getString(R.string.tutorial_plugin_more_content))
                        .build()
                )
                .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {

                    }

                    override fun onEnded() {
                        then()
                    }
                })
                .setClosedOnTouchedOutside(true)
                .start()
        } ?: then()
    }

    /**
     * The empty listener makes the lock area clickable, so touches stop there and never reach the
     * plugin content underneath. Only text_area starts the unlock flow.
     */
    open fun lock(){
        log("lock")

        report("locked", "show")
        pluginConsoleView?.lock()
        pluginConsoleView?.lockArea?.run {
            setOnClickListener {  }
            findViewById<View>(R.id.text_area)?.setOnClickListener {
                var count = configs.getReportTimes()
                // For example, a count of 3 is reported as "first3_unlock", and counts above 5 are
                // not reported.
                if(count <= 5) Analystics.report(mContext, "first${count}_unlock")

                val setHomeFirst = remoteConfig.getBoolean(mContext, RemoteConfig.SET_HOME_TO_UNLOCK_PLUGIN_FIRST, false)

                // With premium-first on, the premium offer comes first. When it is declined and
                // shouldUnlock holds, a first-time user is sent to set the home app and everyone
                // else to goUnlock(false).
                if(remoteConfig.getBoolean(RemoteConfig.UNLOCK_PLUGIN_PREMIUM_FIRST)) {

                    goPremium("unlockWidget") { success ->
                        if (success) {
                            unlock("premium") {
                                if (setHomeFirst)
                                    setHomeAppToUnlock("P")
                                else
                                    goUnlock(true)
                            }
                        }  else if (shouldUnlock()){
                            if (setHomeFirst && configs.isFirstTimeUsing("tutorial_select_plugin")) {
                                setHomeAppToUnlock("P")
                            } else {
                                goUnlock(false)
                            }
                        }
                    }
                }else if (setHomeFirst && configs.isFirstTimeUsing("tutorial_select_plugin")) {
                    setHomeAppToUnlock("P")
                } else {
                    goUnlock(false)
                }
            }
        }
    }

    open fun setTypeface(typeface: Typeface){
        pluginConsoleView?.setTypeface(typeface)
    }

    /**
     * Taken from the context when the instance is built. tryLock refreshes it, and
     * onPremiumChanged only ever sets it to true.
     */
    var isVIP = if(mContext is IPremium) mContext.isVIP() else false
    var isVisible = true
    @Subscribe
    fun onUserLoggedIn(event: UserLoginEvent){
        // Acts only after the login dialog's positive button has set login2Unlock. Clearing the
        // flag first makes one login unlock only once.
        if(event.user != null && login2Unlock){
            login2Unlock = false
            Analystics.report(context, "ULogin", "succeed")
            unlock("login"){
                // After a login unlock the other slot is unlocked directly through the event,
                // without an ad.
                doUnlockTheOther(if (slot == 1) 2 else 1)
            }
        }
    }

    private fun loginToUnlock(context: Context): Boolean{
        // The count is updated on every check, even when the dialog isn't shown. With the default
        // needToLock of 2, the dialog appears only while displayed is 2 or 3.
        val displayed = configs.updateCampaignLastDisplayTime("reward_as_free_method")
        val needToLock = remoteConfig.getInt(context, RemoteConfig.REWARDED_AD_AS_FREE_METHOD, 2)

        if(remoteConfig.getBoolean(RemoteConfig.LOGIN_TO_UNLOCK_PLUGINS) &&
                displayed >= needToLock
                && displayed < (needToLock + 2)){

            Analystics.report(this.context, "ULogin", "show")
            val dialog = Dialog(this.context, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_log_in_to_unlock)
            dialog.show()
            dialog.findViewById<View>(R.id.btn_positive).setOnClickListener{
                login2Unlock = true
                Analystics.report(this.context, "ULogin", "click")
                EventBus.getDefault().post(LoginRequestEvent(4))
                dialog.dismiss()
            }

            dialog.findViewById<View>(R.id.btn_negative).setOnClickListener { dialog.dismiss() }

            return true
        }

        return false
    }

    /**
     * Tries each offer in turn; each returns true once it has shown its dialog, which stops the
     * chain. The rewarded ad is the fallback when none of them shows. wentPremium stops the ad
     * path from offering premium again.
     */
    internal fun goUnlock(wentPremium: Boolean){

        if(Methods.isAdsDisabled()) return

        // When rewarded ads are off, the slot's default plugin drawable is applied for free
        // instead, and no other offer is tried.
        if (remoteConfig.getBoolean(RemoteConfig.REWARDED_NOT_ENABLED)) {
            applyForFree(mContext,
                PluginFactory.getDrawable(mContext.resources.getInteger(if (slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id)))
            return
        }

        if (mContext is IConfigBridge) {
            report("locked", "go")


            if (!showFreeMethod(mContext) && !setHomeApp(mContext) && !rateUsToUnlock() && !loginToUnlock(mContext))
                watchAdToUnlock(mContext, wentPremium)

        }
    }

    /**
     * With a console frame, onTerminalStart and then wait for the frame's own start callback;
     * without one, both run at once.
     */
    open fun start(then: () -> Unit){
        log("start")

        pluginConsoleView?.run {
            start {
                onTerminalStart()
                then()
            }
        }?: kotlin.run {
            onTerminalStart()
            then()
        }
    }

    override fun onTerminalStart() {
        log("onTerminalStart")
        onStart()
    }

    open fun onStart() {
    }

    /**
     * Marks the instance so that lock runnables still pending in tryLock do nothing after
     * destruction.
     */
    open fun onDestroy(){
        isDestroyed = true
        EventBus.getDefault().unregister(this)
    }

    open fun onResume(){
        log("onResume")
        isVisible = true
    }

    open fun onPause() {
        log("onPause")
        isVisible = false
        // Pausing counts as the animation having finished.
        animationFinished = true
    }

    open fun applyColor(bar: Int, background: Int){
        pluginConsoleView?.applyColor(bar, background)
    }

    open fun applyColor(themeColor: Int) {
        this.themeColor = themeColor
        pluginConsoleView?.applyColor(themeColor)
    }

    /**
     * By default, a declined dialog falls back to the free-premium offer. Every result is reported
     * as from_UN_result, for example "P_UN_false".
     */
    private fun setHomeAppToUnlock(from: String, then: (Boolean) -> Unit = {
        if(it){
            onBothPluginsUnlocked()
        }else{
            if (mContext is IPremium)
                mContext.goFreePremium("unlockOnce")
        }
        Analystics.report(mContext, "PL4", "${from}_UN_${it}")
    }){
        val dialog = (mContext as IDialog).newDialogInstance()
        dialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_set_default_home_free_unlock, null))
        // The dialog can't be cancelled, so only its two buttons close it.
        dialog.setCancelable(false)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_negative)?.setOnClickListener {
            dialog.dismiss()
            then(false)
        }
        dialog.findViewById<View>(R.id.btn_positive)?.setOnClickListener {
            dialog.dismiss()

            // If the console isn't an ITutorial, the positive button only dismisses the dialog and
            // then is never called.
            if(mConsole is ITutorial)
                mConsole.goSetDefaultHomeApp(from) { then.invoke(it) }
        }
    }

    private fun showFreeMethod(context: Context): Boolean {
        val shown = configs.getCampaignDisplayTimes("free_method_dialog")
        // The remote cap defaults to 0, so the dialog never shows unless it is configured. With a
        // cap of 3 and 1 prior display, it shows and returns true.
        val can = remoteConfig.getInt(context, RemoteConfig.SHOW_FREE_METHOD_DIALOG_MAX, 0)

        log("showFreeMethod: $shown, $can")

        return if (shown < can)
            doShowFreeMethod(context).let {
                true
            }
        else
            false
    }

    private fun applyForFree(context: Context, preview: Int, then: () -> Unit = { unlock("A4F") }) {
        val config = context as IConfigBridge
        report("locked", "A4F_show")
        // Only an APPLIED status runs then; every other status ends the flow with no further
        // action.
        config.applyForFree("plugin", "drawable://$preview") {
            if (it == IConfigBridge.Status.APPLIED) {
                then()
            }
        }
    }

    private fun doShowFreeMethod(context: Context){
        val config = context as IConfigBridge
        report("locked", "FM_show")
        // Recorded before the dialog opens, so the display counts against the cap in
        // showFreeMethod even if the user dismisses it.
        configs.updateCampaignLastDisplayTime("free_method_dialog")

        config.showFreeMethodDialog("PL2") {
            if (!isVIP && IConfigBridge.Status.GO_EARN_POINTS == it) {
                // A non-VIP user who chooses to earn points is sent on to the set-home offer,
                // which still obeys its own display cap.
                setHomeApp(context)
            }
        }
    }

    private fun setHomeApp(context: Context): Boolean{
        val displayed = configs.getCampaignDisplayTimes("set_home_unlock_dialog")
        // The cap defaults to 0, so with no remote value this step is always skipped.
        val needToLock = remoteConfig.getInt(context, RemoteConfig.SHOW_SET_HOME_DIALOG_MAX, 0)

        if(displayed < needToLock) {
            report("locked", "setH_show")
            configs.updateCampaignLastDisplayTime("set_home_unlock_dialog")
            setHomeAppToUnlock("PL2")
            return true
        }
        return false
    }

    private fun watchAdToUnlock(context: Context, wentPremium: Boolean) {
        val config = context as IConfigBridge
        val unlockValue = "unlock"
        report("locked", "${unlockValue}_show")
        // Shows the current plugin's preview, which is why plugin must already be assigned.
        config.watchAdToUnlock(unlockValue, "drawable://${plugin.preview}", false) {
            report("locked", "${unlockValue}_${it}")
            if (it == IConfigBridge.Status.APPLIED) {
                unlock("${unlockValue}_apply")
            } else {
                // When the ad is not applied and premium hasn't been offered yet, premium is
                // offered. If that is declined, shouldUnlock holds and rate-us doesn't show, a
                // first-time user goes to set-home and everyone else to goUnlock(true). Passing
                // true here keeps the premium offer from repeating.
                if(!wentPremium) {
                    goPremium("unlockWidget") { success ->
                        if (success){
                            unlock("premium"){
                                 setHomeAppToUnlock("P")
                            }
                        }else if (shouldUnlock()) {
                            if (!rateUsToUnlock()) {
                                if (configs.isFirstTimeUsing("tutorial_select_plugin"))
                                    setHomeAppToUnlock("P"){
                                        if(it){
                                            onBothPluginsUnlocked()
                                        }
                                    }
                                else
                                    goUnlock(true)
                            }
                        }
                    }
                }else if(unlockValue == "plugin")
                    if (context is IPremium)
                        context.goPremium(false, "tooManyVideos") { }
            }
        }
    }

    private fun rateUsToUnlock(): Boolean{
        val shown = configs.getCampaignDisplayTimes("rate_us_unlock_dialog")
        // The cap defaults to 1, so this offer shows at most once unless remote config raises it.
        val can = remoteConfig.getInt(mContext, RemoteConfig.SHOW_RATE_US_DIALOG_MAX, 1)
        return if (shown < can){
            configs.updateCampaignLastDisplayTime("rate_us_unlock_dialog")
            report("locked", "RU_show")
            val config = mContext as IConfigBridge
            config.rateUs(false){
                report("locked", "RU_${it}")
                // A successful rating unlocks with a continuation that offers premium, in place of
                // the default step that unlocks the other slot.
                if (it) unlock("RU"){
                    goPremium("rateUsUnlock") { success ->
                        if (success) {
                            unlock("rateUsPremium")
                        }
                    }
                }
            }

            true
        } else false
    }

    /**
     * hasMemoryInfo returns false here, so this is true only for subclasses that override it and
     * only when the remote flag is on.
     */
    private fun shouldUnlock(): Boolean{
        return remoteConfig.getBoolean(RemoteConfig.ALWAYS_UNLOCK_IF_MEMORY_PART_AVAILABLE) && hasMemoryInfo()
    }
    open fun hasMemoryInfo() = false

    /**
     * Compares this app's package with the package that resolves the HOME intent. When nothing
     * resolves, the empty string makes the result false.
     */
    fun isDefaultHomeSet(): Boolean {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val info = mContext.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val homePackage = info?.activityInfo?.packageName ?: ""
        Logger.d("HOME_INTENT_PKG", homePackage)
        return mContext.packageName == homePackage
    }

    private fun onBothPluginsUnlocked(){
    }

    /**
     * By default, unlocking offers to unlock the other slot. The "theOther" value turns that off,
     * so an unlock that arrives from the other slot's event doesn't bounce back.
     */
    open fun unlock(reportValue: String, then: (Int) -> Unit = {
        if ("theOther" != reportValue) tryUnlockTheOther(it)
    }){
        log("unlock $reportValue")

        report(reportValue, "unlock")
        pluginConsoleView?.unlock()

        // Saves this slot's plugin id, which is what the other instance's getPluginId check reads
        // to know this slot is unlocked.
        val settings = PluginSettings(mContext)
        settings.updatePlugin(slot, plugin.id)
        log("update plugin, $slot, ${plugin.id}")
        // Unlocks from "premium" skip the other-slot step and run no continuation. For every other
        // source, slot 1 checks slot 2 and slot 2 checks slot 1, and then gets the other slot only
        // when its stored id is -1.
        if ("premium" != reportValue) {
            val reminder = if (slot == 1) 2 else 1
            if(settings.getPluginId(reminder) == -1) {
                then(reminder)
            }else{
                report("unlock", "all")
                onBothPluginsUnlocked()
            }
        }
        // Posted on every unlock, whichever path led here.
        EventBus.getDefault().post(OnPluginUnlockedEvent(slot))
    }

    /**
     * Offers free premium only while the times it has been displayed stay below the remote count.
     */
    private fun theOtherNotUnlocked(slot: Int) {
        if (remoteConfig.getBoolean(RemoteConfig.GO_PREMIUM_FREE_ENABLED_V2)) {
            if (configs.getDisplayedTime("free_premium_v2") < remoteConfig.getInt(RemoteConfig.GO_PREMIUM_FREE_COUNT_V2)) {
                if (mContext is IPremium)
                    mContext.goFreePremium("unlock${slot}")
            }
        }

    }

    internal fun doUnlockTheOther(slot: Int){
        log("doUnlockTheOther")

        // Another instance whose slot matches receives this event in onPluginUnlocked and unlocks
        // itself as "theOther".
        EventBus.getDefault().post(UnlockPluginEvent(slot))
        if (remoteConfig.getBoolean(RemoteConfig.GO_PREMIUM_FREE_ENABLED_V2)) {
            if (configs.getDisplayedTime("free_premium_v2") < remoteConfig.getInt(RemoteConfig.GO_PREMIUM_FREE_COUNT_V2)) {
                if (mContext is IPremium)
                    mContext.goFreePremium("unlock${slot}")
            }
        }
    }

    /**
     * slot here is the other slot. Its default plugin drawable is used as the preview for either
     * the free apply or the rewarded ad.
     */
    internal fun tryUnlockTheOther(slot: Int) {

        if(mContext is IConfigBridge) {
            val report = "unlock${slot}"
             val preview = PluginFactory.getDrawable(mContext.resources.getInteger(if (slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id))

            if (remoteConfig.getBoolean(RemoteConfig.REWARDED_NOT_ENABLED)) {
                applyForFree(mContext, preview) { doUnlockTheOther(slot) }
            }else{
                mContext.watchAdToUnlock(report, "drawable://$preview", true) {
                    this@AbsPlugin.report("locked", "${report}_${it}")
                    if (it == IConfigBridge.Status.APPLIED) {
                        doUnlockTheOther(slot)
                    } else {
                        // If the ad couldn't be shown, an interstitial is requested. Any status
                        // other than APPLIED then falls through to the free-premium offer.
                        if (it == IConfigBridge.Status.AD_NOT_DISPLAYED)
                            EventBus.getDefault().post(StartInterstitialEvent(StartInterstitialEvent.From.UNLOCK_OTHER, report != "plugin_free"))
                        else if (report == "plugin" && mContext is IPremium)
                            mContext.goPremium(false, "tooManyVideos") { }
                        theOtherNotUnlocked(slot)
                    }
                }
            }
        }
    }

    @Subscribe
    fun lockPlugin(event: LockPluginEvent) {
        lock()
    }

    @Subscribe
    fun onPluginUnlocked(event: UnlockPluginEvent) {
        // Only the instance whose slot matches reacts; others receiving the same event ignore it.
        if (slot == event.slot) {
            unlock("theOther")
        }
    }

    /**
     * Locks only when the plugin is paid, originalId is -1 and the user isn't VIP. Handler() binds
     * to the calling thread's Looper, so this must be called on a thread that has one.
     */
    fun tryLock(shouldDisplayTutorial: Boolean = true){
        isVIP = if(mContext is IPremium) mContext.isVIP() else false

        val handler = Handler()
        log("tryLock: ${plugin.isFree()}, $isVIP, $originalId, $isDestroyed")

        if(!plugin.isFree() && originalId == -1 && !isVIP) {
            val runnable = Runnable {
                // The runnable runs 300 ms later, when the plugin may already be destroyed. The
                // tutorial follows 500 ms after the lock.
                if (isDestroyed)
                    return@Runnable
                lock()
                if(displayingTutorial && shouldDisplayTutorial)
                    handler.postDelayed({
                        displayTutorial()
                    }, 500)
            }
            handler.postDelayed(runnable, 300)
        }
    }

    @Subscribe
    fun onPremiumChanged(event: PremiumChangeEvent){
        // An event with isVIP false is ignored, so a lost subscription doesn't relock the plugin
        // or clear isVIP.
        if(event.isVIP){
            this.isVIP = event.isVIP
            // The empty continuation means a purchase never prompts for the other slot.
            unlock("purchase"){ }
        }
    }

    /**
     * Only the value -1 allows tryLock to lock this plugin.
     */
    var originalId = -1



    /**
     * The default title includes the instance hash, so two instances usually get different titles.
     */
    open fun getTitle() = "STP-${hashCode()}"
    override fun getTerminalTitle() = getTitle()
    private fun log(msg: String){
        Logger.d(javaClass.simpleName, msg)
    }

    private var afterTutorial: () -> Unit = {}

    /**
     * Every event is filed under the "PL4" category with a key and an optional value.
     */
    private fun report(key: String, value: String = "") = Analystics.report(mContext, "PL4", key, value)
}
