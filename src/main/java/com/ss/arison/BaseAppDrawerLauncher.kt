/*
 * Provides the sliding app drawer for launcher activities built on this abstract class. Once the
 * system is ready, it finds the sliding panel and drawer views. It loads every application pipe,
 * sorted by first letter, into a list with a letter side bar. Each time the panel settles open, it
 * fills the drawer's banner slot with a set-home banner, a rate-us banner, a campaign or a native
 * ad. A long press on an app either drags its icon over a drag layer or opens a popup menu,
 * depending on whether the layout has a drag layer. The letter-to-index map `sequences` links the
 * side bar to the adapter and is shifted when apps are installed, and a flag armed before opening
 * the system home settings is checked in onResume to see whether this app became the default home.
 */
package com.ss.arison

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.quicksidebar.QuickSideBarTipsView
import com.bigkoo.quicksidebar.QuickSideBarView
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.textfield.TextInputEditText
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.a3is.BaseDockLauncher
import com.ss.arison.a3is.SetHomeHintActivity
import com.ss.arison.multiple.BaseThemePreviewLauncher
import com.ss.berris.ConfigUtils
import com.ss.berris.IDialog
import com.ss.berris.ads.AdType
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.impl.Methods
import com.ss.common.DefaultApplication
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent
import com.ss.common.ads.AdsManager
import com.ss.common.base.BaseTerminalActivity
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.target.SimpleTarget

import configs.RemoteConfig

import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.bridge.ICampaignBridge
import indi.shinado.piping.bridge.ITutorial
import indi.shinado.piping.pipes.impl.search.applications.AppHiddenEvent
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe
import indi.shinado.piping.pipes.system.AppInstallChangeEvent
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.utils.DisplayUtil
import indi.shinado.piping.utils.WebsiteUtil

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.Subscribe

abstract class BaseAppDrawerLauncher : BaseThemePreviewLauncher(), IAppDrawer, ITutorial {

    private var hasDialogAdDisplayed = false
    /**
     * Armed before the home settings screen is opened; onResume consumes it once, clearing it
     * before checking the outcome so a later resume does not check again.
     */
    private var settingHomeApp = false
    /**
     * Analytics key of the form setH2_<key>, built in goSetDefaultHomeApp and reused for the
     * follow-up tutorial events of the same attempt.
     */
    private var settingHomeAppKey = ""
    private var settingHomeApp2 = false
    private var recyclerView: RecyclerView? = null
    private var slidingUpPanel: SlidingUpPanelLayout? = null

    private var drawer: View? = null
    private var dragLayer: View? = null
    private var dragLayerBackground: View? = null
    private var drawerInfoLayout: View? = null
    /**
     * Maps each first letter to the adapter index of the first app under it; filled by
     * setupRecyclerViewIndicator and shifted by onAppInstallChange. Example: sorted apps Alpha,
     * Apex, Beta give A→0 and B→2.
     */
    private val sequences = HashMap<String, Int>()
    private var drawerMenuGroup: ViewGroup? = null
    /**
     * True when more than one activity answers the start action; it suppresses the long-tap
     * tutorial in onExpanded.
     */
    var hasAnotherAris = false
    private var inflater: LayoutInflater? = null

    /**
     * Distance in pixels that a long-press touch must move before it becomes an icon drag;
     * onInitCreate replaces this 50 with 16dp converted to pixels.
     */
    var MIN_DRAG_DISTANCE = 50

    /**
     * Tracks whether the app info overlay is visible, so the back key closes it before anything
     * else.
     */
    private var infoPageShow: Boolean = false
    private var dragableIcon: ImageView? = null

    private var shouldDisplayRateUs = false

    /**
     * Callback for the pending home-setting attempt. It receives true when onResume finds the home
     * status at 1, and false when the guide dialog is declined or cancelled.
     */
    private var settingHomeAppThen: ((set: Boolean) -> Unit) = {}
    private var settingHomeAppCount = 0

    /**
     * Runs the adapter's icon loads one at a time off the main thread; each result is posted back
     * through handler before it touches a view.
     */
    internal val singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    // icon cache keyed by the app's executable
    internal val pool = HashMap<String, Drawable>()

    /**
     * Fetches the base pipe with id 2 and sorts the list returned by `all` in place by
     * convertLetter. Because '*' sorts before 'A', apps without a leading letter come first, and
     * the stable sort keeps their incoming order within each letter.
     */
    private fun initData(): List<Pipe> {
        val applications = pipeManager.getBasePipeById(2) as ApplicationPipe
        val all = applications.all
        all.sortWith(Comparator { pipe1, pipe2 -> convertLetter(pipe1).compareTo(convertLetter(pipe2)) })
        return all
    }

    /**
     * Replaces the default drag threshold with a density-scaled one and caches the other-theme
     * check, so both are ready before onExpanded or a drag reads them.
     */
    override fun onInitCreate() {
        super.onInitCreate()
        MIN_DRAG_DISTANCE = DisplayUtil.dip2px(that, 16f).toInt()
        hasAnotherAris = hasAnotherArisTheme()
    }

    /**
     * Runs each time the panel settles in EXPANDED: picks the banner slot content, records the
     * display against that banner's campaign index, may show the long-tap tutorial, and loads an
     * ad when the campaign slot was chosen.
     */
    open fun onExpanded() {
        Analystics.report(that, "drawer", "show")
        changeDrawerBanner()
        // banner keeps its last value between calls; it is -1 only until changeDrawerBanner first
        // picks something, because a premium user with no available banner leaves it unchanged.
        if (banner != -1) {
            // The tutorial label is 'RateUs' for the rate banner, 'banner' for the set-home banner
            // and empty for the campaign, which logTutorial turns into T6__show.
            logTutorial(if (banner == BANNER_RATE_US) "RateUs" else if (banner == BANNER_SET_HOME) "banner" else "", "show")
            log("banner update: $banner")
            // The index is MAX_DISPLAY_DRAWER_BANNER plus the banner code, the same index
            // isBannerAvailable reads the display count from.
            configurations.updateCampaignLastDisplayTime(RemoteConfig.MAX_DISPLAY_DRAWER_BANNER + banner)
        }
        // Gated by the 'long_tap_to_add' first-time flag and skipped whenever another compatible
        // theme is installed.
        if (!hasAnotherAris && configurations.isFirstTimeUsing("long_tap_to_add")) {
            handler.postDelayed({
                // The 300 ms delay gives the list time to lay out its first row; if no child or
                // icon exists yet, the spotlight is skipped through the null-safe calls.
                val childAt = recyclerView!!.getChildAt(0)
                childAt?.findViewById<View>(R.id.drawer_icon)?.let { icon ->
                    val target = SimpleTarget.Builder(that)
                            .setPoint(icon)
                            .setShape(Circle(icon.width.toFloat()))
                            .setTitle(getString(R.string.tutorial_long_tap_title))
                            .setDescription(Html.fromHtml(getString(R.string.tutorial_long_tap_content)))
                            .build()
                    // Highlights the first row's icon with a circle as wide as the icon and closes
                    // on any outside touch.
                    Spotlight.with(that)
                            .setOverlayColor(R.color.background)
                            .setDuration(200L)
                            .setAnimation(DecelerateInterpolator(2f))
                            .setTargets(target)
                            .setClosedOnTouchedOutside(true)
                            .start()
                }
            }, 300)
        }
        // Only the campaign choice goes on to load a native ad; the set-home and rate-us banners
        // keep the slot for themselves.
        if (banner == BANNER_CAMPAIGN) {
            loadDrawerAd()
        }
    }


    /**
     * Returns true when more than one activity answers the 'com.ss.aris.start' action in the
     * default category. Test builds always return false without querying.
     */
    private fun hasAnotherArisTheme(): Boolean {
        if (Methods.isTestVersion()) return false
        val intent = Intent("com.ss.aris.start")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        return that.packageManager.queryIntentActivities(intent, 0).size > 1
    }

    /**
     * Sets up the drawer only when the layout has a slidingUpPanel; without one, no slide
     * listener, drawer views or app list are set up.
     */
    override fun onSystemReady() {
        super.onSystemReady()
        slidingUpPanel = findViewById(R.id.slidingUpPanel)
        if (slidingUpPanel == null) return

        shouldDisplayRateUs = (!Methods.isChinaVersion()) && configurations.isFirstTimeWith("rate_us")

        inflater = LayoutInflater.from(that)
        slidingUpPanel?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
                // Dims the drawer background with the slide. For example, offset 0.5 gives alpha
                // 100 and a fully open panel gives 200, while the clamp keeps any overshoot within
                // 0..255.
                var alpha: Int = (200 * slideOffset).toInt()
                alpha = Math.max(0, Math.min(255, alpha))

                try {
                    drawer?.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, alpha))
                } catch (e: Exception) {
                    drawer?.setBackgroundColor(Color.TRANSPARENT)
                }

            }

            // Only the settled COLLAPSED and EXPANDED states are forwarded; DRAGGING, ANCHORED and
            // HIDDEN changes are ignored here.
            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    onCollapsed()
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    onExpanded()
                }
            }
        })

        drawer = findViewById(R.id.drawer)
        dragLayer = findViewById(R.id.drag_layer)
        dragLayerBackground = findViewById(R.id.drag_layer_background)
        dragableIcon = findViewById(R.id.drag_icon)

        // Both calls need the drawer view found just above, and each returns early if the layout
        // has none.
        initDrawer()
        setDrawer()
    }

    override fun openDrawer() {
        slidingUpPanel?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    open fun onCollapsed() {

    }

    /**
     * Binds the themes, wallpaper and settings buttons, and caches the info layout and its menu
     * group for later use.
     */
    private fun initDrawer() {
        if (drawer == null) return

        drawerInfoLayout = drawer?.findViewById(R.id.drawer_info_layout)
        drawerMenuGroup = drawerInfoLayout!!.findViewById(R.id.menu_app_group)

        drawer!!.findViewById<View>(R.id.btn_themes).setOnClickListener {
            TerminalHelper.go(that, 2, BaseTerminalActivity.THEME_NO_TOOL_BAR or BaseTerminalActivity.THEME_IMMERSE)
        }
        drawer!!.findViewById<View>(R.id.btn_wallpaper).setOnClickListener {
            val intent = Intent(Intent.ACTION_SET_WALLPAPER)
            that.startActivity(Intent.createChooser(intent, "Select Wallpaper"))
        }
        drawer!!.findViewById<View>(R.id.btn_setting).setOnClickListener {
            TerminalHelper.go(that, null, 1, ConfigUtils().getBundle(that, this, packageName), BaseTerminalActivity.THEME_NO_TOOL_BAR or BaseTerminalActivity.THEME_IMMERSE)
        }
    }

    /**
     * On return from the home settings screen, a status of 1 from getHomeStatus counts as success
     * and calls the stored callback with true. Any other status opens the guide dialog, whose
     * retry button arms the check again.
     */
    override fun onResume() {
        super.onResume()
        if (settingHomeApp) {
            settingHomeApp = false
            val status = LaunchHelper(that).getHomeStatus()
            log("settingHomeApp: $status")
            if (status == 1) {
                logTutorial(settingHomeAppKey, "succeed")
                settingHomeAppThen(true)
            } else {
                showSetHomeAppGuide()
            }
            settingHomeAppCount += 1
        }
    }

    /**
     * Either button ends the dialog: retry opens the settings again and re-arms the onResume
     * check, while declining or cancelling reports false to the pending callback.
     */
    private fun showSetHomeAppGuide() {
        val dialog = (that as IDialog).newDialogInstance()
        dialog.setContentView(R.layout.dialog_set_default_home_guide)
        dialog.show()

        dialog.findViewById<TextView>(R.id.message1).text = Html.fromHtml(that.getString(R.string.default_home_app_message1, that.getString(R.string.app_name)))
        dialog.findViewById<TextView>(R.id.message2).text = Html.fromHtml(that.getString(R.string.default_home_app_message2, that.getString(R.string.app_name)))
        dialog.findViewById<View>(R.id.btn_positive).setOnClickListener{
            logTutorial(settingHomeAppKey, "try2")
            launchHomeSettings(false)
            // Re-armed so the next onResume checks the result of this second attempt.
            settingHomeApp = true
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btn_negative).setOnClickListener {
            settingHomeAppThen(false)
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            settingHomeAppThen(false)
        }
    }

    /**
     * A banner may show while its remote frequency is greater than its stored display count, both
     * read at index MAX_DISPLAY_DRAWER_BANNER + b. Example: a frequency of 3 with 3 recorded
     * displays returns false, and a frequency of 0 always returns false.
     */
    private fun isBannerAvailable(b: Int): Boolean {
        val campaignIndex = RemoteConfig.MAX_DISPLAY_DRAWER_BANNER + b
        val frequency = remoteConfig.getInt(campaignIndex)
        val times = configurations.getCampaignDisplayTimes(campaignIndex)
        log("isBannerAvailable: $b, $frequency, $times")
        return frequency > times
    }

    /**
     * Sets banner before computing the index, so both click handlers record against the set-home
     * index.
     */
    private fun displaySetHomeBanner(parent: ViewGroup) {
        banner = BANNER_SET_HOME
        val view = LayoutInflater.from(that).inflate(R.layout.drawer_banner_set_home, parent, false)
        val campaignIndex = RemoteConfig.MAX_DISPLAY_DRAWER_BANNER + banner
        view.findViewById<View>(R.id.btn_positive).setOnClickListener {
            // The callback ignores whether the app actually became the default home, so success,
            // decline and cancel all record 100 for this banner.
            goSetDefaultHomeApp("banner") {
                configurations.updateCampaignLastDisplayTime(campaignIndex , 100)
            }
        }
        view.findViewById<View>(R.id.btn_negative).setOnClickListener {
            parent.removeAllViews()
            parent.visibility = View.GONE
            configurations.updateCampaignLastDisplayTime(campaignIndex , 100)
        }
        // Clears whatever banner or ad occupied the slot before adding this one.
        parent.removeAllViews()
        parent.addView(view)
    }

    /**
     * Code of the banner last placed in the drawer slot, -1 until one is chosen; it is also the
     * offset added to MAX_DISPLAY_DRAWER_BANNER for campaign bookkeeping.
     */
    private var banner = -1
    private val BANNER_CAMPAIGN = 2
    private val BANNER_SET_HOME = 0
    private val BANNER_RATE_US = 1
    private val BANNER_LOG_IN = 5

    /**
     * The positive button opens the store listing for this package, and the negative one opens a
     * feedback email draft. Both clear the slot and record 100 at the rate-us index.
     */
    private fun displayRateUsBanner(parent: ViewGroup) {
        banner = BANNER_RATE_US
        val view = LayoutInflater.from(that).inflate(R.layout.drawer_banner_rate_us, parent, false)
        view.findViewById<View>(R.id.btn_positive).setOnClickListener {
            Analystics.report(that, "RateUs", "perfect")
            rateUs()
            parent.removeAllViews()
            log("banner update: $banner")
            configurations.updateCampaignLastDisplayTime(RemoteConfig.MAX_DISPLAY_DRAWER_BANNER + banner, 100)
        }
        view.findViewById<View>(R.id.btn_negative).setOnClickListener {
            Analystics.report(that, "RateUs", "bad")
            WebsiteUtil.sendEmail(that, "feedback@launcher.example", "Aris feedback(" + that.packageName + ")", "")
            parent.removeAllViews()
            configurations.updateCampaignLastDisplayTime(RemoteConfig.MAX_DISPLAY_DRAWER_BANNER + banner, 100)
        }
        parent.removeAllViews()
        parent.addView(view)
    }

    private fun logAd(msg: String) {
        Logger.d("AppDrawerAd", msg)
    }

    /**
     * Holds an ad that finished loading while the panel was not expanded; the next campaign
     * expansion shows it instead of loading another. It is cleared when a new load starts and
     * destroyed in onDestroy.
     */
    private var nativeAd: AbsAdsAgent? = null
    private fun loadDrawerAd() {
        // Premium users never trigger an ad load.
        if (isPremium) return
        // A kept ad is shown again rather than replaced, so repeated expansions reuse one ad.
        if (nativeAd != null) {
            report("redisplay")
            displayAd(nativeAd!!)
            return
        }

        report("trigger")
        logAd("loadDrawerAd")
        val agent = AdsManager.getNativeAd()

        val key = AdType.typeToId(that, adType)

        // The panel state is checked when the load completes, because loading is asynchronous; if
        // the drawer was closed meanwhile, the ad is kept for the next expansion.
        loadDrawerAd(agent, adType, key, then = {
            if (slidingUpPanel?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                report("display")
                displayAd(it)
            } else {
                nativeAd = it
                report("collapsed")
                logAd("not expanded")
            }
        }, fail = {
            logAd("onFeedAdFailed")
        })
    }

    /**
     * Retries every second with the same arguments until the application reports it is initiated.
     * While a load is in flight, further calls return at once, and loadingAd is cleared again in
     * onError and onAdLoaded.
     */
    private fun loadDrawerAd(agent: AbsAdsAgent?, adType: Int, key: String, then: (ad: AbsAdsAgent) -> Unit = { _ -> }, fail: () -> Unit = {}) {
        if (!DefaultApplication.getInstance().isInitiated) {
            logAd("mopub not initiated yet")
            handler.postDelayed({
                loadDrawerAd(agent, adType, key, then, fail)
            }, 1000)
            return
        }

        if (loadingAd) {
            logAd("ad is being loaded")
            return
        }
        logAd("loadDrawerAd $adType")
        loadingAd = true
        // Dropping the kept ad here means only the result of the newest load is stored or shown.
        nativeAd = null
        adAnalysis.logLoad(adType)
        if (agent != null) {
            logAd("init: $key")
            agent.init(that, key)
            agent.setAdListener(object : AbsAdsAgent.AdListener {
                override fun onError(ad: AbsAdsAgent?, errorMsg: String?) {
                    loadingAd = false
                    report("error")
                    logAd("onError:" + errorMsg)
                    adAnalysis.logError(adType, errorMsg ?: "NULL")
                    fail()
                }

                override fun onAdLoaded(ad: AbsAdsAgent?) {
                    loadingAd = false
                    report("loaded")
                    logAd("onAdLoaded:" + ad?.javaClass?.simpleName)
                    adAnalysis.logSucceed(adType)
                    // then runs only when the listener receives a non-null ad.
                    ad?.let { then(it) }
                }

                override fun onAdClicked(ad: AbsAdsAgent?) {
                    adAnalysis.logClick(adType)
                }

            })
            report("load")
            agent.loadAd()
        } else {
            logAd("null")
        }
    }

    /**
     * Guards against overlapping ad loads; see the early return in loadDrawerAd.
     */
    private var loadingAd = false
    /**
     * Ad slot type used both to look up the ad id and to tag every analytics call.
     */
    private var adType = AdType.APP_DRAWER

    /**
     * Picks the slot content in priority order: the set-home banner when this app is not the
     * default home and its quota remains, then the rate-us banner outside the China version, then
     * a campaign for non-premium users. A premium user with neither banner available sees the slot
     * made visible with its previous content.
     */
    private fun changeDrawerBanner() {
        if (drawer == null) return

        val parent = drawer?.findViewById<ViewGroup>(R.id.drawer_banner)
        parent?.visibility = View.VISIBLE
        if (!isDefaultHomeSet && isBannerAvailable(BANNER_SET_HOME)) {
            displaySetHomeBanner(parent!!)
            return
        } else if (!Methods.isChinaVersion() && isBannerAvailable(BANNER_RATE_US)) {
            displayRateUsBanner(parent!!)
            return
        } else if (!isPremium) {
            banner = BANNER_CAMPAIGN
            parent?.removeAllViews()
            displayCampaign(parent!!)
        }
        log("isBannerAvailable, banner = $banner")
    }

    /**
     * Opens the store listing built from this package name.
     */
    private fun rateUs() {
        WebsiteUtil.start(that, "https://play.google.com/store/apps/details?id=${that.packageName}")
    }

    private fun displayCampaign(parent: ViewGroup) {
        // Delegates to the host when it implements ICampaignBridge, passing the drawer campaign
        // id, the 'drawer' tag and 3. The first callback shows the slot and the other two hide it;
        // without the bridge, the slot is hidden.
        if (that is ICampaignBridge) {
            (that as ICampaignBridge).displayCampaign(parent, RemoteConfig.CAMPAIGN_APP_DRAWER, "drawer", 3,
                { parent.visibility = View.VISIBLE },
                { parent.visibility = View.GONE },
                { parent.visibility = View.GONE })
        } else parent.visibility = View.GONE
    }

    /**
     * Replaces any banner in the slot with the ad's own view, rendered with the remote
     * APP_DRAWER_AD_TYPE value, and makes the slot visible.
     */
    private fun displayAd(ad: AbsAdsAgent) {
        adAnalysis.logDisplay(adType)
        hasDialogAdDisplayed = true
        val parent = drawer!!.findViewById<ViewGroup>(R.id.drawer_banner)
        val adView = ad.display(that, parent, remoteConfig.getInt(RemoteConfig.APP_DRAWER_AD_TYPE)) {
        }
        parent?.removeAllViews()
        parent?.addView(adView)
        parent?.visibility = View.VISIBLE
    }

    /**
     * Arms the onResume check before opening settings, because the outcome is only known once the
     * user returns. Example: key 'banner' with status -1 logs T6_setH2_banner_click_-1.
     */
    override fun goSetDefaultHomeApp(key: String, then: (set: Boolean) -> Unit) {
        settingHomeAppKey = "setH2_$key"
        settingHomeApp = true
        settingHomeAppThen = then

        val status = launchHomeSettings(true)
        logTutorial(settingHomeAppKey, "click_$status")
    }

    /**
     * When LaunchHelper reports -1, the hint activity starts one second later and is told whether
     * this is the first attempt. The status is returned in every case for logging.
     */
    private fun launchHomeSettings(firstTime: Boolean): Int {
        val status = LaunchHelper(that).launchHomeSettings()
        log("launchHomeSettings: $status")
        if (status == -1) {
            handler.postDelayed({
                SetHomeHintActivity.start(that, firstTime)
            }, 1000)
        }
        return status
    }

    /**
     * Builds the event name from both parts; for example, key 'RateUs' and value 'show' report
     * T6_RateUs_show.
     */
    fun logTutorial(key: String, value: String) {
        Analystics.report(that, "T6_${key}_${value}")
    }

    /**
     * True only when the activity resolved for the HOME intent with MATCH_DEFAULT_ONLY belongs to
     * this package; an unresolved intent gives an empty name and so false.
     */
    val isDefaultHomeSet: Boolean
        get() {
            val pm = that.packageManager
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            val resolveInfo = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
            val name = resolveInfo?.activityInfo?.packageName ?: ""
            Logger.d("HOME_INTENT_PKG", name)
            return that.packageName == name

        }

    /**
     * Loads the sorted apps once and feeds the same list to both the adapter and the letter index,
     * so the side bar positions match the rows.
     */
    private fun setDrawer() {
        if (drawer == null) return

        drawer!!.findViewById<View>(R.id.progressBar).visibility = View.GONE

        val all = initData()

        recyclerView = drawer!!.findViewById(R.id.app_drawer)
        setupRecyclerView(recyclerView!!, all)
        setupRecyclerViewIndicator(recyclerView!!, all)
    }

    /**
     * Event-bus handler that removes a hidden app's row from the list.
     */
    @Subscribe
    fun onAppHidden(event: AppHiddenEvent) {
        adapter.remove(event.pipe)
    }


    /**
     * Each bound row sets its label at once and gets its icon on singleThreadExecutor, reusing a
     * drawable cached by executable; the image is applied on the main thread through handler.
     */
    private val adapter = object : BaseQuickAdapter<Pipe, BaseViewHolder>(R.layout.item_drawer) {
        override fun convert(helper: BaseViewHolder, item: Pipe) {
            helper.setText(R.id.drawer_label, item.displayName)
            try {
                singleThreadExecutor.execute {
                    // On a cache miss, the default icon is stored before it is used, so later
                    // binds of the same executable skip loading it.
                    val drawable = pool[item.executable] ?: item.defaultIconDrawable.apply {
                        pool[item.executable] = this
                    }
                    handler.post {
                        helper.setImageDrawable(R.id.drawer_icon, drawable)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A tap starts the app at the tapped position. A long press keeps its MotionEvent so that a
     * drag can be measured from where it began.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView, all: List<Pipe>) {
        adapter.setNewData(all)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val itemClickListener: OnItemClickListener = object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val pipe = this@BaseAppDrawerLauncher.adapter.getItem(position)
                pipe?.startExecution()
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int, ev: MotionEvent) {
                // With a drag layer in the layout, a long press starts dragging; otherwise a popup
                // menu anchored to the row opens.
                if (dragLayer != null) startDragging(this@BaseAppDrawerLauncher.adapter.data[position], ev)
                else displayMenu(position, view, ev)
            }
        }
        recyclerView.addOnItemTouchListener(itemClickListener)
    }

    /**
     * Walks the sorted list once, keeping the first index of each new letter; since the sort
     * groups letters, each letter forms one run. Example: '*' apps at 0-1, 'A' at 2-4 and 'C' at 5
     * give letters [*, A, C] with *→0, A→2 and C→5.
     */
    private fun setupRecyclerViewIndicator(recyclerView: RecyclerView, all: List<Pipe>) {
        val indicator = drawer!!.findViewById<QuickSideBarView>(R.id.quickSideBarView)
        val tipsView = drawer!!.findViewById<QuickSideBarTipsView>(R.id.quickSideBarTipsView)

        var index = 0
        val list = mutableListOf<String>()
        for (identifier in all) {
            val letter = convertLetter(identifier)
            if (!sequences.containsKey(letter)) {
                list.add(letter)
                sequences[letter] = index
            }
            index++
        }

        indicator.setLetters(list)

        indicator.setOnQuickSideBarTouchListener(object : OnQuickSideBarTouchListener {
            override fun onLetterChanged(letter: String, position: Int, y: Float) {
                // A letter missing from the map falls back to position 0; the scroll uses offset
                // 0, so the letter's first app lands at the top.
                val pos = sequences[letter] ?: 0
                tipsView.setText(letter, position, y)
                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        pos,
                        0
                )

            }

            override fun onLetterTouching(touching: Boolean) {
                tipsView.visibility = if (touching) View.VISIBLE else View.GONE
            }

        })
    }

    /**
     * Uses searchableName, falling back to displayName when it is empty. It returns the
     * upper-cased first character when that string sorts between "A" and "Z", and '*' otherwise.
     * Examples: 'maps' gives M, and '7zip' gives *.
     */
    private fun convertLetter(identifier: Pipe): String {
        var name = identifier.searchableName.toString()
        if (name.length == 0) name = identifier.displayName
        if (name.isEmpty()) return "*"
        val sn = "" + name[0]
        val char = sn.uppercase()
        return if (char < "A" || char > "Z") "*" else char
    }

    /**
     * Ignored while the panel is DRAGGING. Otherwise it hides the panel, shows the drag layer with
     * the app's icon under the finger plus a popup menu, and takes over the list's touches. Moving
     * past MIN_DRAG_DISTANCE turns the gesture into a drag once, closing the menu. On release, a
     * drag goes to releaseIcon; otherwise the menu stays and the drag layer hides when the menu is
     * dismissed.
     */
    private fun startDragging(pipe: Pipe, ev: MotionEvent) {
        if (slidingUpPanel!!.panelState != SlidingUpPanelLayout.PanelState.DRAGGING) { slidingUpPanel!!.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            dragIcon(ev)
            dragLayer!!.visibility = View.VISIBLE
            dragLayerBackground!!.visibility = View.VISIBLE
            val popupMenu = displayMenuDismissForDragging(pipe, dragableIcon!!)
            dragableIcon!!.setImageDrawable(pipe.iconDrawable)
            var drag = false

            recyclerView!!.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // The distance is always measured from the original long-press event, not
                        // from the previous move.
                        val distance = getDistanceBetweenTouches(ev, event)
                        log("touch: $distance")
                        dragIcon(event)
                        if (!drag && distance > MIN_DRAG_DISTANCE) {
                            drag = true
                            startDraggingIcon(ev)
                            popupMenu.dismiss()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (drag) {
                            log("release icon 1")
                            releaseIcon(pipe, event)
                            slidingUpPanel!!.release()
                        } else {
                            popupMenu.setOnDismissListener { dragLayer!!.visibility = View.GONE }
                            // Removing the listener gives touches back to the list.
                            recyclerView!!.setOnTouchListener(null)
                        }
                    }
                }
                // Consuming every event keeps the list from scrolling while the gesture runs.
                true
            }
        }
    }

    /**
     * Renames the app to the entered code only when both fields match and its base pipe is an
     * ApplicationPipe. A mismatch shows a toast and keeps the dialog open.
     */
    private fun hideApp(p: Pipe) {
        val dialog = Dialog(that, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_hide_app)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            val pwd = dialog.findViewById<TextInputEditText>(R.id.input_pwd).text.toString()
            val pwd2 = dialog.findViewById<TextInputEditText>(R.id.input_pwd2).text.toString()
            if (pwd == pwd2) {
                if (p.basePipe is ApplicationPipe) {
                    (p.basePipe as ApplicationPipe).rename(p, pwd)
                    Toast.makeText(that, R.string.hide_code_set, Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()
            } else {
                Toast.makeText(that, R.string.hide_code_not_match, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds the drag-time menu anchored on the floating icon, handling the uninstall, info and
     * hide ids, and shows it at once. The helper is returned so startDragging can dismiss it or
     * watch for its dismissal.
     */
    private fun displayMenuDismissForDragging(pipe: Pipe, anchor: View): MenuPopupHelper {
        val menu = MenuBuilder(that)
        MenuInflater(that).inflate(R.menu.menu_app_popup2, menu)
        val helper = MenuPopupHelper(that, menu, anchor)
        helper.setGravity(Gravity.TOP or Gravity.END)
        helper.setForceShowIcon(true)
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                val itemId = item.itemId
                when (itemId) {
                    R.id.uninstall -> AppManager.uninstall(that, pipe.executable)
                    R.id.info -> AppManager.info(that, pipe.executable)
                    R.id.hide -> hideApp(pipe)
                }
                return true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {

            }
        })
        helper.show()

        return helper
    }

    /**
     * Euclidean distance in raw screen pixels, truncated to an int; for example, points 30 px
     * apart horizontally and 40 px vertically give 50.
     */
    private fun getDistanceBetweenTouches(ev1: MotionEvent, ev2: MotionEvent): Int {
        return Math.sqrt((Math.pow((ev1.rawX - ev2.rawX).toDouble(), 2.0).toFloat() + Math.pow((ev1.rawY - ev2.rawY).toDouble(), 2.0).toFloat())
                .toDouble()).toFloat().toInt()
    }

    /**
     * Row popup for layouts without a drag layer; the pipe is read from adapter.data when an item
     * is chosen, using the index captured at the long press.
     */
    private fun displayMenu(i: Int, anchor: View, ev: MotionEvent) {
        val menu = MenuBuilder(that)
        MenuInflater(that).inflate(R.menu.menu_app_popup, menu)
        val helper = MenuPopupHelper(that, menu, anchor)
        helper.setForceShowIcon(true)

        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                val pipe = adapter.data[i]
                val itemId = item.itemId
                when (itemId) {
                    // After a successful add on first use, or in a test build, a BaseDockLauncher
                    // hides its panel.
                    R.id.add -> if (addAlias(pipe) && (configurations.isFirstTimeUsing("add_app_to_folder") || Methods.isTestVersion())) {
                        val launcher = this@BaseAppDrawerLauncher
                        if (launcher is BaseDockLauncher) {
                            launcher.slidingUpPanel?.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)
                        }
                    }
                    R.id.uninstall -> AppManager.uninstall(that, pipe.executable)
                    R.id.info -> AppManager.info(that, pipe.executable)
                }
                return true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {

            }
        })
        helper.show()
        slidingUpPanel?.release()
    }

    /**
     * Hides the drag layer and installs a listener that returns false, so the list handles touches
     * normally again; subclasses can override it to act on the dropped app.
     */
    open fun releaseIcon(pipe: Pipe, ev: MotionEvent) {
        dragLayer!!.visibility = View.GONE
        recyclerView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }
        })
    }

    /**
     * Removes the dimmed background once a real drag starts, leaving only the icon visible.
     */
    open fun startDraggingIcon(ev: MotionEvent) {
        dragLayerBackground?.visibility = View.GONE
        dragIcon(ev)
    }

    /**
     * Places the icon through margins so its top-left corner sits 1.5 icon sizes up and left of
     * the touch. For example, a 100 px icon at raw (500, 800) gets margins (350, 650). The cast
     * requires the icon's parent to be a RelativeLayout.
     */
    open fun dragIcon(ev: MotionEvent) {
        val params = dragableIcon!!.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = (ev.rawX.toInt() - dragableIcon!!.width * 1.5f).toInt()
        params.topMargin = (ev.rawY.toInt() - dragableIcon!!.height * 1.5f).toInt()
        dragableIcon!!.layoutParams = params
    }

    private fun displayAppMoreInfo(pipe: Pipe?, fromFolder: Boolean) {
        if (pipe == null) return

        infoPageShow = true
        drawerInfoLayout!!.visibility = View.VISIBLE
        drawerInfoLayout!!.setOnClickListener { _ ->
            dismissDrawerInfoLayout()
        }
        drawerMenuGroup!!.removeAllViews()

        val pipes = pipeManager.allPipes
        for (p in pipes) {
            if (p.id == 30 || p.id == 20 || p.id == 14) continue
            p.doSearch(pipe.searchableName.toString() + ">", 0, pipe, { set, _ ->
                if (set == null || set.isEmpty()) return@doSearch
                for (p in set) {
                    val item = inflater!!.inflate(R.layout.layout_item_app_menu, drawerMenuGroup, false)
                    val pIcon = item.findViewById<ImageView>(R.id.menu_icon)
                    val pLabel = item.findViewById<TextView>(R.id.menu_label)
                    pIcon.setImageDrawable(p.iconDrawable)
                    pLabel.text = p.displayName.uppercase()
                    if (p.id == 27) {
                        pLabel.setTextColor(Color.RED)
                        pIcon.setColorFilter(Color.RED)
                    } else {
                        pLabel.setTextColor(Color.WHITE)
                        pIcon.setColorFilter(Color.WHITE)
                    }
                    item.setOnClickListener { _ ->
                        p.setPrevious(Pipe.PreviousPipes(pipe))
                        p.startExecution()
                        dismissDrawerInfoLayout()
                        if (p.id == 27) {
                            Analystics.report(that, "addToHome")
                        }
                    }
                    drawerMenuGroup!!.addView(item)
                }
            })
        }

        val menuIcon = drawerInfoLayout!!.findViewById<ImageView>(R.id.menu_app_icon)
        val menuName = drawerInfoLayout!!.findViewById<TextView>(R.id.menu_app_name)
        menuIcon.setImageDrawable(pipe.iconDrawable)
        menuName.text = pipe.displayName
    }

    /**
     * Clears the flag together with hiding the overlay, so onBackKeyPressed stops intercepting
     * back.
     */
    private fun dismissDrawerInfoLayout() {
        infoPageShow = false
        drawerInfoLayout!!.visibility = View.GONE
    }

    /**
     * A new app is inserted at the first index of its letter, ahead of existing apps with that
     * letter; if neither that letter nor any later one up to Z is mapped, it is appended. Example:
     * with A→0 and C→5, a new 'B' app finds no B, steps to C and is inserted at 5; C then moves to
     * 6 and B maps to 5.
     */
    @Subscribe
    fun onAppInstallChange(event: AppInstallChangeEvent) {
        val flag = event.flag
        val app = event.app
        if (flag == AppInstallChangeEvent.ADDED) {

            // from its own letter, walk on through the following letters until one has a known position
            var letter = convertLetter(app)
            var index = sequences[letter] ?: -1
            while (index < 0) {
                val next = letter[0] + 1
                if (next <= 'Z') {
                    letter = "" + next
                    index = sequences[letter] ?: -1
                } else {
                    // Once the walk passes Z, the loop ends by appending at the end of the list.
                    index = adapter.data.size
                }
            }
            adapter.addData(index, app)
            // Shifts every letter at or after the insertion point, including the app's own letter
            // if it was already mapped; the next line sets that letter back to the insertion
            // index.
            for (e in sequences.entries) if (e.value >= index) e.setValue(e.value + 1)
            sequences[convertLetter(app)] = index
        } else {
            // Any other flag removes the app's row from the list.
            adapter.remove(app)
        }
    }

    /**
     * Back closes the info overlay first, then hides an expanded drawer, and only then falls back
     * to the parent's handling.
     */
    override fun onBackKeyPressed(): Boolean {
        if (infoPageShow) {
            dismissDrawerInfoLayout()
            return true
        }
        if (slidingUpPanel?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanel?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            return true
        }
        return super.onBackKeyPressed()
    }

    /**
     * Every ad lifecycle step is reported under the same "Mo3D" category.
     */
    private fun report(msg: String) {
        Analystics.report(this@BaseAppDrawerLauncher, "Mo3D", msg)
    }

    /**
     * Releases the ad kept for redisplay, if one exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }

}
