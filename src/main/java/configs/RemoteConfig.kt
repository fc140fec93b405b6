/*
 * Reads app settings from Firebase Remote Config through one lazily created FirebaseRemoteConfig
 * held by a single shared RemoteConfig. The first call to any getter, or to init, gets the
 * Firebase instance, applies a one-hour minimum fetch interval, registers the bundled XML defaults
 * and starts a fetch-and-activate. None of these tasks is awaited, so early reads return whatever
 * is active at that moment. The two-argument getters return Firebase's built-in fallbacks: an
 * empty string, false or 0. The context-aware getters first try a key ending in the app's
 * package-name suffix, then the plain key, and finally the caller's default. The companion holds
 * the parameter names passed to these getters, plus a few numeric and boolean constants.
 */
package configs

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ss.berris.impl.Methods
import com.ss.common.R

/**
 * This class is for wrapping the logic to get values from firebase config.
 */
class RemoteConfig {
    /**
     * Stays null until getConfig first runs and is then reused for the life of this object.
     * Because it is only set there, every getter goes through getConfig rather than reading the
     * field directly.
     */
    private var config: FirebaseRemoteConfig? = null

    /**
     * Only forces the lazy setup in getConfig. Calling it early, for example at app start, lets
     * the fetch begin before the first value is needed. Calling it again does nothing new, because
     * config is already set.
     */
    fun init() {
        getConfig()
    }

    /**
     * Runs the setup only when config is null. Later calls return the same instance without
     * starting another fetch, so this object triggers exactly one fetchAndActivate. Later fetches
     * depend on code elsewhere.
     */
    private fun getConfig(): FirebaseRemoteConfig? {
        if (config == null) {
            config = FirebaseRemoteConfig.getInstance()
            // Caps fetching at once per INTERVAL seconds. Within that window, a fetch returns the
            // values cached from the last successful fetch instead of contacting the server.
            config?.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(INTERVAL).build())
            // Registers in-app defaults from the XML resource. A key that is missing from both the
            // activated values and these defaults falls back to Firebase's static defaults: an
            // empty string, false or 0.
            config?.setDefaultsAsync(R.xml.remote_config_defaults)
            // The returned Task is ignored, so nothing here waits for activation or reacts to
            // failure. Reads made before it completes see the previously activated values or the
            // defaults.
            config?.fetchAndActivate()
        }
        return config
    }


    // functions to get value from config

    fun getString(key: String): String = getConfig()?.getString(key)?: ""

    /**
     * Delegates to Firebase, which returns false for a missing key. The elvis fallback only
     * matters if config is null.
     */
    fun getBoolean(key: String): Boolean = getConfig()?.getBoolean(key) ?: false

    /**
     * Looks up the value as a string so that "absent" (an empty string) can be told apart from
     * "false". That difference is what lets df apply only when neither key has a value.
     */
    fun getBoolean(context: Context, key: String, df: Boolean): Boolean {
        // the package specific key wins over the plain key
        val packageSuffix = Methods.getPackageNameSuffix(context)
        // Builds the package-specific name. For key "show_quit_dialog" and a suffix "abc", the
        // lookup is "show_quit_dialog_abc".
        var value = getConfig()?.getString("${key}_$packageSuffix")?: ""
        // An empty result means the suffixed parameter is unset, so the plain key is tried next. A
        // suffixed value that is present but blank cannot be told apart from an unset one.
        if (value.isEmpty()) {
            value = getConfig()?.getString(key)?:""
        }
        // Returns df only when both lookups gave an empty string.
        return if (value.isEmpty()) {
            df
        } else {
            // String.toBoolean gives true only for "true" in any letter case. A value such as "1"
            // or "yes" yields false, not df, because a non-empty value never reaches the default
            // branch.
            value.toBoolean()
        }
    }

    /**
     * Uses the same suffixed-then-plain lookup as the Boolean overload, then parses the result.
     * For suffixed "", plain "12" and df 5, the result is 12. For plain "abc", the result is 5.
     */
    fun getInt(context: Context, key: String, df: Int): Int {
        // the package specific key wins over the plain key
        val packageSuffix = Methods.getPackageNameSuffix(context)
        // The fallback to the plain key happens only on an empty string. A non-empty but
        // non-numeric suffixed value skips the plain key and goes straight to df.
        var value = getConfig()?.getString("${key}_$packageSuffix")?: ""
        if (value.isEmpty()) {
            value = getConfig()?.getString(key)?:""
        }
        // Any parse failure returns df. This covers an empty string, decimals such as "1.5" and
        // numbers outside the Int range.
        return try {
            // parseInt accepts an optional leading sign but no surrounding spaces, so " 7" fails
            // and yields df.
            Integer.parseInt(value)
        } catch (e: Exception) {
            df
        }
    }

    /**
     * Reads a Long and narrows it with toInt, which keeps only the low 32 bits. A value above
     * Int.MAX_VALUE therefore wraps to a different number instead of clamping. A missing key
     * yields 0.
     */
    fun getInt(key: String): Int = getConfig()?.getLong(key)?.toInt() ?: 0

    /**
     * Holds the shared instance and the parameter names. The names are plain vals rather than
     * const, so from Java they are read through companion getters.
     */
    companion object {

        /**
         * Backing field for instance. It is created on first access and never replaced.
         */
        private var inst: RemoteConfig? = null

        /**
         * Creates the RemoteConfig on first access and returns the same object afterwards.
         * Creating it does not touch Firebase; that waits for init or the first getter.
         */
        val instance: RemoteConfig get() {
            if (inst == null) {
                inst = RemoteConfig()
            }
            // The non-null assertion holds because inst was assigned just above whenever it was
            // null.
            return inst!!
        }

        /**
         * Passed to setMinimumFetchIntervalInSeconds, so 3600 seconds means at most one server
         * fetch per hour.
         */
        private const val INTERVAL: Long = 3600
        // CAMPAIGN
        val CAMPAIGN_INTERSTITIAL = "campaign_interstitial3"
        /**
         * Each string is matched exactly and case-sensitively against the Firebase parameter name.
         * A trailing number such as the 4 here is part of the name, so changing it reads a
         * different parameter.
         */
        val CAMPAIGN_BANNER = "campaign_banner4"
        val CAMPAIGN_BANNER_HIGH_ECPM = "campaign_banner_h_cpm4"

        val AD_GAP_BANNER_CAMPAIGN = "ad_gap_banner_campaign"

        /**
         * Banner in preview campaign;
         */
        val AD_GAP_PREVIEW_CAMPAIGN = "ad_gap_preview_campaign"
        val USE_PREVIEW_CAMPAIGN = "use_preview_campaign"
        val CAMPAIGN_THEME_IDS = "campaign_theme_ids"

        val AVAILABLE_PACKAGE_JSON = "available_package_json"

        /**
         * If hide paid themes when display campaign dialog
         */
        val HIDE_PAID_THEMES_IN_CAMPAIGN = "hide_paid_in_dialog"
        val HAS_PAID_THEMES = "has_paid_themes"

        val CAMPAIGN_FEED_FAIL = "campaign_feed_failed"
        val INVITE_FRIENDS_AVAILABLE = "invite_friends_available"
        val ON_ENTER_AD_ENABLED = "on_enter_ad_enabled2"
        val CAMPAIGN_REWARD_FAILED = "campaign_reward_failed"
        val REWARDED_FAILED_CAMPAIGN_ENABLED = "b_reward_failed_cp"
        val LOGIN_FOR_CONFIG = "login_for_config"

        val REWARDED_NOT_ENABLED = "rewarded_not_enabled"

        val PUSH_NOTIFICATION_APPLY_NOW = "push_apply_now"

        val PUSH_NOTIFICATION_DEFAULT_ICON = "push_default_icon"

        val EP_AUTO_APPLY = "ep_auto_apply"

        val UNLOCK_WHEN_AD_NOT_LOADED = "unlock_ad_not_loaded"

        val USE_CACHE_ADS = "use_cache_ads"

        val KEYBOARD_AS_DEFAULT_LANGS = "keyboard_as_df_langs"

        /**
         * remote config key;
         * remove ads max times;
         */
        val REMOVE_AD_ENABLED_MAX = "remove_ad_enabled_max"

        /**
         * remote config key;
         * is remove ad feature available
         */
        val REMOVE_AD_ENABLED = "remove_ad_enabled"

        /**
         * remote config key;
         * remove ad period in hours
         */
        val REMOVE_AD_PERIOD_HOUR = "remove_ad_period_hour"

        /**
         * A number, not a key. It fits as the df argument of getInt(context,
         * REMOVE_AD_PERIOD_HOUR, df), which returns it when neither the suffixed nor the plain
         * parameter parses.
         */
        val REMOVE_AD_PERIOD_HOUR_DEFAULT = 24

        val AD_RELOAD_METHOD = "ad_reload_method"
        /**
         * Each paired name with a 2 suffix is a separate parameter. Reading one never falls back
         * to its unnumbered partner.
         */
        val AD_RELOAD_METHOD2 = "ad_reload_method2"
        val AD_BANNER_RELOAD = "ad_banner_reload"
        val AD_BANNER_RELOAD2 = "ad_banner_reload2"
        val AD_WINDOW_RELOAD = "ad_window_reload"
        val AD_WINDOW_RELOAD2 = "ad_window_reload2"

        val AD_BANNER_RELOAD_METHOD = "ad_banner_reload_method"
        val AD_FEED_RELOAD_METHOD = "ad_feed_reload_method"
        val AD_BANNER_RELOAD_METHOD2 = "ad_banner_reload_method2"
        val AD_FEED_RELOAD_METHOD2 = "ad_feed_reload_method2"

        val AD_GAP_BANNER = "ad_gap_banner"
        val AD_GAP_BANNER_RELOAD = "ad_gap_banner_reload"

        /**
         * max number of banner to display;
         */
        val AD_BANNER_MAX_VISIBLE = "ad_banner_max_visible"

        val BANNER_AD_ENABLED = "banner_ad_enabled5"
        val WINDOW_AD_ENABLED = "window_ad_enabled3"

        val AD_GAP_WINDOW = "ad_gap_window2"
        val AD_GAP_WINDOW_ADFB = "ad_gap_window_adfb"
        val AD_GAP_WINDOW_RELOAD = "ad_gap_window_reload2"

        val AD_WINDOW_MAX_VISIBLE = "ad_window_max_visible2"

        val NOTIFICATION_AD_TYPE = "notification_ad_type"

        val ON_ENTER_TO_DISPLAY_AD = "on_enter_to_ad"
        val NOTIFICATION_TO_DISPLAY_AD = "notification_to_ad"

        val AD_GAP_ENTER_FEED = "ad_gap_on_enter"

        val NOTIFICATION_REPLY_ENABLED = "notification_reply_enabled"
        val NOTIFICATION_ALWAYS_USE_SYSTEM = "always_use_system_notification"

        val SHOW_PREMIUM_IN_THEME_ENABLED = "show_premium_in_theme_enabled"
        
        val SHOW_PREMIUM_IN_THEME_GAP = "show_premium_in_theme_gap"
        
        val APPLY_THEME_PREVIEW_KEYBOARD_LOCKED = "theme_keyboard_locked2"

        val DISPLAY_PIPE_ON_START_ONCE = "display_pipe_on_start_once"

        val PIPE_COLORS = "pipe_colors"

        val COUNT_TO_RATE_US = "count_to_rate_us"
        val RATE_US_STYLE = "rate_us_style"

        val SHOULD_CONSUME_POINTS = "should_consume_points"

        val PRO_CONFIGURABLE = "pro_configurable"
        
        val FREE_TRAIL_MIN = "free_trail_min"

        /**
         * If we receive values from remote config;
         * */
        val HAS_RECEIVE_REMOTE_CONFIG = "has_received_remote_config"

        /**
         * if set to false, app should not reload interstitial ad after one interstitial ad has been impressed
         * */
        val ALWAYS_RELOAD_INTERSTITIAL_AD = "always_reload_interstitial_ad"

        /**
         * whether to display an ad when a user quits app and never earn points from plugins
         * after app is launched;
         */
        val SHOULD_DISPLAY_AD_NOT_EARNING_PTS = "should_display_ad_not_earning_pts"

        /**
         * whether to display an ad when a user quits app after earn points from plugin
         */
        val ALWAYS_DISPLAY_AD_ON_EARNING_PTS = "always_display_ad_on_earning_pts"

        /**
         * key to get value from remote config. value of this key determines if display quit dialog when app is quit.
         * */
        val SHOW_QUIT_DIALOG = "show_quit_dialog"

        /**
         * key to get value from remote config. value of this key determines which apply way should be used.
         **/
        val APPLY_THEME_STRATEGY = "apply_theme_strategy"

        /**
         * key to get a server wallpaper's size;
         **/
        val SERVER_WALLPAPRE_SIZE = "server_wallpaper_size"

        /**
         * key to get a server wallpaper's file name prefix;
         */
        val SERVER_WALLPAPRE_PREFIX = "server_wallpaper_prefix"


        val SELECT_PLUGINS_VERSION = "select_plugins_version"

        val HOUR_TO_DISPLAY_UNLOCK_WIDGET = "hour_to_display_unlock"

        /**
         * Names from here on mix camelCase and snake_case. The lookup uses the string exactly, so
         * "checkThemesTimeGap" and "check_themes_time_gap" would be different parameters.
         */
        val CHECK_THEMES_TIME_GAP = "checkThemesTimeGap"
        val CHECK_THEMES_TIME_MIN = "check_themes_time_min"

        val CLEAR_HAS_NEW_THEME_HINT = "shouldClearNewThemeHint"
        val DISPLAY_PUSH_WHEN_HOME_SET = "displayPushHomeSet"

        val DISPLAY_AD_ON_MEMORY_CLEAN = "displayAdOnMemoryClean"

        val INTERSTITIAL_MANUAL_TIMEOUT = "itManualTimeout"
        val INTERSTITIAL_TIMEOUT_MS = "itTimeoutMS"


        /**
         * The blog list for tutorial;
         */
        val TUTORIAL_BLOG_LIST = "tutorial_blog_list"

        val MAX_DISPLAY_DRAWER_BANNER = "maxDisplayDrawerType"

        val NUMBER_TO_LUCKY_DRAW = "number_to_lucky_draw"

        val INCREMENT_DOWNLOADS = "increment_downloads"

        val ENABLE_APPLY_THEME_4_FREE = "enable_apply_theme_free"
        val APPLY_THEME_4_FREE_MAX = "apply_theme_free_max"

        /**
         * youtube links and languages that support;
         */
        val TUTORIAL_YOUTUBE_LINK = "tutorialYoutubeLink"
        val TUTORIAL_YOUTUBE_LANGS = "tutorialYoutubeLangs"

        val ARIS_COLLECTIONS = "aris_collections"

        /**
         * do we need display go premium dialog after purchase;
         */
        val SHOW_PREMIUM_ON_PURCHASE = "showPremiumOptionOnPurchase"

        val AUTO_PREMIUM_COUNT = "autoPremiumCount"

        /**
         * whether auto display go premium dialog when plugin store launches;
         */
        val SHOW_PREMIUM_ON_STORE_LAUNCH = "showPremiumOptionOnStoreLaunch"

        val DIALOG_MSG_PREMIUM = "dialogPremiumMsg"
        val DIALOG_MSG_PROMOTION = "dialogPromotionMsg"

        val LAUNCH_BY_HOME_INTENT = "launchByHomeIntent"
        val DISPLAY_INTERSTITIAL_AD_GAP = "displayInterstitialAdGap"
        /**
         * Looked up like any other key. The string itself carries no special meaning in this
         * class.
         */
        val TEST = "test"

        val DISPLAY_COUNT_DOWN = "displayCountDown"
        val DISPLAY_ORIGINAL_PRICE = "displayOriginalPrice"
        val DISPLAY_PREMIUM_SINGLE = "displayPremiumSingle"
        val GOLD_TO_PREMIUM = "goldToPremium"

        val MINS_TO_WATCH_REWARD_VIDEO = "minsToWatchRewardVideo"
        val GO_PREMIUM_WITH_EARNING_POINTS = "goPremiumWithPoints"

        // CONFIG
        val GO_PREMIUM_METHOD = "goPremiumOnWidgetMethod"
        val LOGIN_REQUIRED_ON_WIDGET = "loginRequiredOnWidget"
        val LOGIN_REQUIRED_GO_VIP = "loginRequiredGoVIP"
        val DISABLE_LOGIN_GO_VIP = "disableLoginGoVIP"
        /**
         * These four are Int codes 1 to 4, not parameter names. They stay distinct, so a number
         * read with getInt can be compared against them.
         */
        val METHOD_GO_PREMIUM = 1
        val METHOD_EARN_POINTS = 2
        val METHOD_GO_MISSION = 3
        val METHOD_GO_PROFILE = 4
        val SHOW_GUIDE = "showGuide"
        val METHOD_FOR_FREE_USAGE = "freeUseMethod"
        val IS_TUTORIAL_ENABLED = "isTutorialEnabled"
        val SHOW_BOOT_LOG = "showBootLog"
        val AD_ID_FEED_WALLPAPER = "adIdWallpaperFeed"

        val SHOW_PREMIUM_ON_RESUME_AD = "showPremiumOnResumeAd"
        val AD_ENABLED_ON_RESUME = "adEnabledOnResume"
        val AD_ENABLED_GO_PREMIUM = "adEnabledGoPremium"
        val AD_ENABLED_EXIT_INTERSTITIAL = "adEnabledExitInterstitial"
        val AD_ENABLED_EXIT_BANNER = "adEnabledExitBanner2"
        val AD_ENABLED_FEED_WALLPAPER = "adEnabledFeedWallpaper"
        val AD_ENABLED_APPLY_THEME = "adEnabledApplyTheme"
        val AD_ENABLED_BANNER_CAMPAIGN = "adEnabledBannerCampaign"
        val REWARDED_VIDEO_WITH_ECPM_FLOOR = "rewardedVideoWithEcpmFloor"
        val SHOULD_DISPLAY_AD_ON_RESUME = "shouldDisplayAdOnResume"
        val AD_ENABLED_HOME_BANNER = "adEnabledHomeBanner"
        val DISPLAY_SET_DEFAULT_HOME_DIALOG = "displaySetDefaultHomeDialog"
        val DISPLAY_EARN_POINTS_DIALOG = "displayEarnPointsDialog"

        val AD_GAP_GO_PREMIUM = "adGapGoPremium"

        // AD
        val AD_GAP_GO_ON_RESUME = "adGapOnResume"
        val AD_GAP_APP_DRAWER = "adGapAppDrawer"
        val AD_GAP_ARIS_ON_RESUME = "adGapArisOnResume"
        val AD_GAP_EXIT_INTERSTITIAL = "adGapExitInterstitial"
        val AD_GAP_APPLY_THEME = "adGapApplyTheme"

        val SHOULD_FORCE_DISPLAY_WHEN_NOT_READY = "forceDisplayWhenNotReady"
        val USE_VIDEO_FOR_REWARD_ONLY = "useVideoForRewardOnly"
        val ENABLE_LOAD_REWARD_ON_START = "enableLoadRewardOnStart"

        val SHOW_TIRED_OF_VIDEOS = "showTiredOfVideos"
        val SHOW_TIRED_OF_VIDEOS_INTERVAL = "showTiredOfVideosInterval"
        val USE_EARN_POINTS_DIALOG = "useEarnPointsDialog"

        /**
         * Alarm parameter names. Those containing "alarm2" are distinct from the "alarm" ones,
         * since the full string is the name.
         */
        val ALARM_GAP_HOUR = "alarm_gap_in_hours"
        val ALARM_ENABLED = "alarm_enabled"
        val ALARM_BANNER_MAPPING = "alarm2_banner_mapping"
        val ALARM_THEME_IDS = "alarm2_theme_ids"
        val ALARM_ENABLED_ON_INIT = "alarm_enabled_on_init"
        val ALARM_ALWAYS_SET_ON_SPLASH = "alarm_set_on_splash"


        /**
         * always ignore alarm when user sets home;
         */
        val ALARM_IGNORE_ON_HOME_SET = "alarm_ignore_on_home_set"
        val TUTORIAL_DEFAULT_HOME = "tutorial_default_home2"
        val TUTORIAL_NOTIFICATION = "tutorial_notification"
        val TUTORIAL_CHAT = "tutorial_chat"
        val TUTORIAL_FOLDER = "tutorial_folder"
        val TUTORIAL_CONTACT = "tutorial_contact"
        val TUTORIAL_INSTANT_RUN = "tutorial_instant_run"

        val RESUME_AD_FREEZE_MINUTE = "resumeAdFreezeMinute"
        val GO_PREMIUM_AD_ONE_PLACEMENT_ONLY = "goPremiumAD1PlacementOnly"
        val DISPLAY_LAST_MINUTE_DISCOUNT = "displayLastMinuteDiscount"

        // campaign
        val CAMPAIGN_LANDSCAPE_ENTERED = "campaign_landscape_entered2"
        val CAMPAIGN_VIP_FAILED = "campaign_vip_failed2"
        val CAMPAIGN_APP_DRAWER = "campaign_app_drawer"
        val CAMPAIGN_INTERSTITIAL_ON_RESUME = "interstitial_on_resume"
        val CAMPAIGN_INTERSTITIAL_ON_RESUME_PRO = "interstitial_on_resume_pro"
        val CAMPAIGN_INTERSTITIAL_GO_PREMIUM = "interstitial_go_premium"
        val CAMPAIGN_STORE = "campaign_store"
        val CAMPAIGN_CONFIG = "campaign_config"
        val CAMPAIGN_EXIT = "campaign_exit"
        val CAMPAIGN_TUTORIAL = "campaign_tutorial"


        // ids
        val AD_ID_EXIT_BANNER = "adIdExitBanner2"
        /**
         * The ad ID keys end in numbers that differ from one key to the next. Each full string
         * must match the Firebase parameter name exactly.
         */
        val AD_ID_ON_RESUME = "adIdOnResume6"
        val AD_ID_REWARDED_PREMIUM = "adIdRewardedPremium18"
        val AD_ID_REWARD_VIDEO = "adIdRewardedVideo18"
        val AD_ID_APP_DRAWER = "adIdAppDrawer18"
        val AD_ID_BANNER = "adIdBanner18"
        val AD_ID_WINDOW = "adIdWindow18"
        val AD_ID_GO_PREMIUM = "adIdGoPremium18"
        val AD_ID_REWARD_INTERSTITIAL = "adIdRewardInterstitial18"
        val AD_ID_VPN_STARTED = "adIdVPNStarted"

        val SET_HOME_TO_UNLOCK_PLUGIN = "set_home_to_unlock_plugin"
        val SET_HOME_TO_UNLOCK_PLUGIN_FIRST = "set_home_to_unlock_plugin_1st"
        val UNLOCK_PLUGIN_PREMIUM_FIRST = "unlock_plugin_premium_1st"
        val LOGIN_TO_UNLOCK_PLUGINS = "login_to_unlock_plugins"
        val SHOW_PLUGIN_TUTURIAL_ON_START = "show_p_tutorial_on_start"
        val SHOW_PLUGIN_REQUEST_WHEN_TUTORIAL_COMPLETE = "show_plugin_request_when_tutorial_complete"

        val ALWAYS_UNLOCK_IF_MEMORY_PART_AVAILABLE = "always_unlock_memory_widget"
        /**
         * The constant name and its string differ in wording here and in nearby keys. Only the
         * string value reaches Firebase.
         */
        val MEMORY_WIDGET_BLING = "memory_widget_bling"
        val LOCK_WIDGET_ON_RESUME = "lock_widget_on_resume"
        val COUNT_TO_LOCK_WIDGET = "count_to_lock_widget"
        val COUNT_TO_RATE_4_PREMIUM = "count_to_r4p"
        val TOO_MANY_ADS_CURRENCIES = "to_many_ads_currencies"
        val SHOULD_GO_PREMIUM_AFTER_AD = "goPremiumAfterArisPageAd"
        val GO_PREMIUM_AFTER_ADS_GAP_OFFSET = "gpaa_offset"
        val GO_PREMIUM_AFTER_ADS_GAP = "go_premium_after_ads_gap"
        val GO_PREMIUM_AFTER_ADS_MAX = "go_premium_after_ads_max"
        val SHOULD_GO_PREMIUM_AFTER_RESUME_AD = "goPremiumAfterResumeAd"
        val GO_PREMIUM_AFTER_RESUME_ADS_GAP_MIN = "goPremiumAfterResumeAdGap"
        val GO_PREMIUM_AFTER_RESUME_ADS_MAX_COUNT = "goPremiumAfterResumeAdMax"
        val IS_CONFIG_AVAILABLE = "is_config_available"

        // custom
        val AD_ENABLED_HOME_CONFIG = "adEnabledHomeConfig"
        val AD_ENABLED_CONFIG_THEME = "adEnabledConfigTheme"
        val IT_AD_HAS_BASE_ECPM = "itAdHasBaseEcpm"
        val AD_GAP_ARIS_ON_RESUME2 = "adGapArisOnResume2"
        val AD_ENABLED_RESUME_ON_PLUGIN = "adEnabledResumeArisPage"
        val AD_ENABLED_GO_PREMIUM_V2 = "adEnabledGoPremium_v2"
        val WALLPAPER_APP_PKG_NAME = "wppAppPkgName"

        val AD_ENABLED_APP_OPEN = "adEnabledAppOpen2"
        val AD_ID_APP_OPEN = "adIdAppOpen2"
        val AD_GAP_APP_OPEN_IN_MINUTES = "adGapAppOpen"
        val APP_OPEN_LOAD_ON_FIRST_TIME = "appOpenLoadOn1st"

        val APP_DRAWER_AD_TYPE = "app_drawer_ad_type"
        val AD_ENABLED_APP_DRAWER = "adEnabledAppDrawer2"

        val WIDGET_FREE_METHOD_MAX = "widget_free_method_max"
        val WIDGET_CLICK_AREA_ALL = "widget_click_area_all"

        val LOCATION_SHOW_SEND_ONLY_WITH_PROFILE = "locationShowSendBtn"


        val SHARE_NAME_CARD_REQUIRED = "share_name_card_required"
        val SHARE_NAME_CARD_PROFILE_MUST_SET = "share_name_card_profile_must_set"
        val PROFILE_NOT_REQUIRED_USE_DEFAULT = "profile_not_required_use_default"

        /**
         * send words 'share locations'
         */
        val MARKETING_WORDS_SHARE_LOCATION = "words_in_share_location"

        val MARKETING_USE_DYNAMIC_LINK = "marketing_use_dynamic_link"
        val LOCATION_VIEW_ALWAYS_SHARE = "location_view_always_share"

        val AD_RESUME_CAMPAIGN_FIRST = "adResumeCampaignFirst"

        val CLICK_WIDGET_TO_CHANGE = "click_widget_to_change"
        val USE_POPUP_ON_NEW_THEME = "use_popup_new_theme"

        // restore vip cancelled;
        val RESTORE_THEME_VIP_CANCELLED = "restore_theme_vip_cancelled"
        // has subscription;
        val HAS_SUBSCRIPTION = "has_subscription"
        /**
         * A Boolean constant, not a key, with the same value that getBoolean(key) returns for a
         * missing parameter. It can be passed as df to the context-aware getBoolean.
         */
        val DEFAULT_HAS_SUBSCRIPTION = false

        // show ad after resume from background;
        val SHOW_AD_ON_RESUME = "show_ad_on_resume"

        /**
         * Ends with an underscore, unlike the other names. Used unchanged, it still looks up
         * exactly this string.
         */
        val WATCH_AD_SHOW_AD_ON_DISMISS = "watchAd_on_dismiss_"


        val USE_LARGE_NATIVE_BANNER = "use_large_native_banner"


        val POLLFISH_2_PREMIUM_COUNT = "pollfish2premium"
        val POLLFISH_2_PREMIUM_ENABLED = "bPollfish2premium"

        val GO_PREMIUM_FREE_ENABLED = "bEP2premium"
        /**
         * Paired with GO_PREMIUM_FREE_ENABLED. One name starts with b and the other with c, and
         * the count name carries an extra 2, so they are two independent parameters.
         */
        val GO_PREMIUM_FREE_COUNT = "cEP2premium2"

        val GO_PREMIUM_FREE_ENABLED_V2 = "bEP4premium"
        /**
         * The V2 pair uses "4" where the first pair uses "2", which makes them separate parameters
         * rather than aliases.
         */
        val GO_PREMIUM_FREE_COUNT_V2 = "cEP4premium"

        // lock console
        val SHOULD_LOCK_CONSOLE = "should_lock_console"

        val LOCK_CONFIG_AVAILABLE = "lock_config_enabled"

        val SHOW_TOAST_SET_HOME = "show_toast_on_set_home"

        val SET_HOME_ALWAYS_IN_SETTING = "set_home_in_setting"

        val AD_ENABLED_TUTORIAL = "adEnabledTutorial"

        val REQUEST_PREMIUM_ENABLED = "requestPremiumEnabled"

        val AD_ENABLED_GO_HOME = "adEnabledGoHome"

        // rate us dialog
        val AD_ENABLED_RATE_US = "adEnabledRateUs"
        val AD_ID_RATE_US = "adIdRateUs"

        // load banner when feed is closed;
        val LOAD_BANNER_WHEN_FEED_CLOSED = "load_banner_on_f_closed"
        // reload banner on reload error;
        val RELOAD_BANNER_WHEN_RELOAD_ERROR = "reload_banner_re_error"



        // update related remote config
        val UPDATE_ENABLED = "update_enabled"
        /**
         * The update settings are read independently of one another; nothing in this class links
         * them or checks them for consistency.
         */
        val UPDATE_MAX = "update_max"
        val UPDATE_PACKAGES = "update_url_pkg"
        val UPDATE_URL_CANCELLABLE = "update_url_cancellable"


        val CONFIGS_TO_UPLOAD_THEME = "configs_to_upload_theme"
        val CLICKS_TO_UPLOAD_THEME = "clicks_to_upload_theme"

        val TUTORIAL_PLUGIN_FREE_APPLY = "tutorialFreeApplyPL"

        val TUTORIAL_V2 = "tutorial_v2"

        val SELECT_CONSOLW_WIDGET_USE_V2 = "select_cWidget_use_v2"

        val USE_INTERSTITIAL_4_REWARD = "use_int_ad_4_reward"


        /**
         * The preview names share a "preview_" prefix but are unrelated parameters. A prefix alone
         * never matches, because getters look up whole names.
         */
        val PREVIEW_COUNT_TO_AD = "preview_count2ad"
        val PREVIEW_WIDGET = "preview_widget"
        val PREVIEW_THEME = "preview_theme"
        val PREVIEW_PLUGIN = "preview_plugin"

        val THEME_PREVIEW_ENABLED = "theme_preview_enabled"

        val AD_FAIL_TO_UPDATE = "ad_fail_to_update"
        val IT_AD_FAIL_TO_UPDATE = "it_ad_fail_to_update"
        /**
         * Its string ends in "urls" while the constant name ends in URL. The string value is the
         * parameter name that is read.
         */
        val AD_FAIL_TO_UPDATE_URL = "ad_fail_to_update_urls"
        val AD_FAIL_TO_UPDATE_CANCELABLE = "ad_fail_to_update_cancelable"

        val APPLY_IN_CP_TO_WATCH = "apply_in_cp_to_watch"

        /**
         * The constant name is longer than its parameter name "get_rewards". Renaming the constant
         * is safe, but changing the string reads another parameter.
         */
        val GET_REWARD_ON_ADS_DISPLAYED = "get_rewards"

        /**
         * rewarded video as a free method;
         */
        val REWARDED_VIDEO_AS_FREE_METHOD = "rewarded_ad_as_free_method"

        /**
         * rewarded video ads use v2;
         */
        val REWARDED_VIDEO_USE_V2 = "rewarded_ad_use_v2"

        /**
         *  try to use rewarded video for free method;
         */
        val REWARDED_AD_AS_FREE_METHOD = "reward_as_free_method"

        /**
         * max numbers of enable Free method dialog;
         */
        val SHOW_FREE_METHOD_DIALOG_MAX = "show_free_method_max3"

        /**
         * max dialog to set default home to launcher;
         */
        val SHOW_SET_HOME_DIALOG_MAX = "show_set_home_max2"

        /**
         * max numbers of 'rate us' dialog to display;
         */
        val SHOW_RATE_US_DIALOG_MAX = "show_rate_us_max2"

        /**
         * The interval time to run memory clean task;
         */
        val MEMORY_CLEAN_INTERVAL = "memory_clean_interval"

        /**
         * super theme count to apply;
         */
        val SUPER_THEME_COUNT_TO_APPLY = "s_theme_count2apply"
    }
}
