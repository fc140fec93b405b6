/*
 * Maps integer ad placement codes to three remote-configured settings: a display interval, an
 * on/off flag and an ad unit id. Each lookup builds a fresh RemoteConfig and a map from placement
 * code to config key, then reads the value for the requested code. typeToId does the most work.
 * When Methods.isChinaVersion() is true it answers from bundled string resources only. Otherwise
 * it reads a per-package remote key and falls back to bundled resources, where Methods.isPro() and
 * a remote flag pick among variants through the private helpers. Codes missing from a map are
 * looked up with an empty key or resolve to an empty id.
 */
package com.ss.berris.ads

import android.content.Context

import com.ss.berris.impl.Methods
import com.ss.common.Logger
import com.ss.common.R

import configs.RemoteConfig
import configs.RemoteConfig.Companion.AD_ENABLED_APPLY_THEME
import configs.RemoteConfig.Companion.AD_ENABLED_APP_DRAWER
import configs.RemoteConfig.Companion.AD_ENABLED_APP_OPEN
import configs.RemoteConfig.Companion.AD_ENABLED_BANNER_CAMPAIGN
import configs.RemoteConfig.Companion.AD_ENABLED_CONFIG_THEME
import configs.RemoteConfig.Companion.AD_ENABLED_EXIT_BANNER
import configs.RemoteConfig.Companion.AD_ENABLED_EXIT_INTERSTITIAL
import configs.RemoteConfig.Companion.AD_ENABLED_GO_HOME
import configs.RemoteConfig.Companion.AD_ENABLED_GO_PREMIUM_V2
import configs.RemoteConfig.Companion.AD_ENABLED_ON_RESUME
import configs.RemoteConfig.Companion.AD_ENABLED_RATE_US
import configs.RemoteConfig.Companion.AD_ENABLED_RESUME_ON_PLUGIN
import configs.RemoteConfig.Companion.AD_ENABLED_TUTORIAL
import configs.RemoteConfig.Companion.AD_GAP_APPLY_THEME
import configs.RemoteConfig.Companion.AD_GAP_APP_DRAWER
import configs.RemoteConfig.Companion.AD_GAP_ARIS_ON_RESUME
import configs.RemoteConfig.Companion.AD_GAP_BANNER
import configs.RemoteConfig.Companion.AD_GAP_BANNER_CAMPAIGN
import configs.RemoteConfig.Companion.AD_GAP_EXIT_INTERSTITIAL
import configs.RemoteConfig.Companion.AD_GAP_GO_ON_RESUME
import configs.RemoteConfig.Companion.AD_GAP_GO_PREMIUM
import configs.RemoteConfig.Companion.AD_GAP_PREVIEW_CAMPAIGN
import configs.RemoteConfig.Companion.AD_GAP_WINDOW
import configs.RemoteConfig.Companion.AD_GAP_WINDOW_ADFB
import configs.RemoteConfig.Companion.AD_ID_APP_DRAWER
import configs.RemoteConfig.Companion.AD_ID_APP_OPEN
import configs.RemoteConfig.Companion.AD_ID_BANNER
import configs.RemoteConfig.Companion.AD_ID_EXIT_BANNER
import configs.RemoteConfig.Companion.AD_ID_FEED_WALLPAPER
import configs.RemoteConfig.Companion.AD_ID_GO_PREMIUM
import configs.RemoteConfig.Companion.AD_ID_ON_RESUME
import configs.RemoteConfig.Companion.AD_ID_RATE_US
import configs.RemoteConfig.Companion.AD_ID_REWARD_INTERSTITIAL
import configs.RemoteConfig.Companion.AD_ID_REWARD_VIDEO
import configs.RemoteConfig.Companion.AD_ID_VPN_STARTED
import configs.RemoteConfig.Companion.AD_ID_WINDOW
import configs.RemoteConfig.Companion.BANNER_AD_ENABLED
import configs.RemoteConfig.Companion.USE_PREVIEW_CAMPAIGN
import configs.RemoteConfig.Companion.WINDOW_AD_ENABLED

/**
 * All members live in the companion object, so callers use AdType.NAME without an instance.
 */
class AdType {
    companion object {

        /**
         * Placement codes are not sequential: 9 is unassigned, and REWARDED_VIDEO_PREMIUM (23) and
         * AD_RATE_US (25) sit out of order. Each value must stay unique because every map below is
         * keyed by it, and mapOf keeps only the last pair for a repeated key.
         */
        val GO_PREMIUM_DIALOG = 1
        val GO_HOME = 2
        val HOME_RESUME = 3
        val TUTORIAL = 5
        val REWARDED_INTERSTITIAL = 4
        val REWARDED_VIDEO_WITH_ECPM_FLOOR = 6
        val FEED_WALLPAPER = 7
        val AD_WINDOW = 8
        val RESUME_ON_ARIS_PAGE = 10
        val EXIT_INTERSTITIAL = 11
        val EXIT_BANNER = 12
        val APPLY_THEME = 13
        val APP_DRAWER = 14
        val APP_OPEN = 15
        val CONFIG_THEME = 16
        val AD_BANNER = 17
        val AD_BANNER_CAMPAIGN = 18
        val PREVIEW_THEME = 19
        val AD_PREVIEW_CAPMAIGN = 20
        val AD_WINDOW_ADMOB = 21
        val AD_WINDOW_FB = 22
        val AD_RATE_US = 25
        val REWARDED_VIDEO_PREMIUM = 23

        /**
         * AD_VPN_STARTED appears only in typeToId, so typeToInterval and isEnabled look it up with
         * an empty key.
         */
        val AD_VPN_STARTED = 24

        /**
         * TYPE_BANNER_BASIC and TYPE_BANNER_MEDIA reuse 1 and 2, the same numbers as
         * GO_PREMIUM_DIALOG and GO_HOME. They form a separate code set, and passed to the lookups
         * here, 1 would resolve as GO_PREMIUM_DIALOG.
         */
        val TYPE_BANNER_BASIC = 1
        val TYPE_BANNER_MEDIA = 2
        val X = 100


        /**
         * Returns the remote integer stored under the placement's gap key. Several placements
         * share a key, so changing AD_GAP_GO_PREMIUM moves GO_PREMIUM_DIALOG, GO_HOME, TUTORIAL
         * and PREVIEW_THEME together. AD_WINDOW_ADMOB and AD_WINDOW_FB likewise share
         * AD_GAP_WINDOW_ADFB.
         */
        fun typeToInterval(type: Int): Int {
            val remoteConfig = RemoteConfig()
            val map = mapOf(
                    GO_PREMIUM_DIALOG to AD_GAP_GO_PREMIUM,
                    GO_HOME to AD_GAP_GO_PREMIUM,
                    TUTORIAL to AD_GAP_GO_PREMIUM,
                    PREVIEW_THEME to AD_GAP_GO_PREMIUM,
                    HOME_RESUME to AD_GAP_GO_ON_RESUME,
                    AD_WINDOW to AD_GAP_WINDOW,
                    RESUME_ON_ARIS_PAGE to AD_GAP_ARIS_ON_RESUME,
                    CONFIG_THEME to AD_GAP_ARIS_ON_RESUME,
                    EXIT_INTERSTITIAL to AD_GAP_EXIT_INTERSTITIAL,
                    APPLY_THEME to AD_GAP_APPLY_THEME,
                    APP_DRAWER to AD_GAP_APP_DRAWER,
                    AD_PREVIEW_CAPMAIGN to AD_GAP_PREVIEW_CAMPAIGN,
                    AD_BANNER_CAMPAIGN to AD_GAP_BANNER_CAMPAIGN,
                    AD_BANNER to AD_GAP_BANNER,
                    AD_WINDOW_ADMOB to AD_GAP_WINDOW_ADFB,
                    AD_WINDOW_FB to AD_GAP_WINDOW_ADFB)
            // Placements without an entry, such as AD_RATE_US, EXIT_BANNER, APP_OPEN or the
            // rewarded types, are read with an empty key rather than raising an error.
            return remoteConfig.getInt(map[type] ?: "")
        }

        /**
         * Reads the remote on/off flag for the placement. PREVIEW_THEME shares APPLY_THEME's flag,
         * so the two cannot be switched separately.
         */
        fun isEnabled(type: Int): Boolean {
            val remoteConfig = RemoteConfig()
            val map = mapOf(
                    GO_PREMIUM_DIALOG to AD_ENABLED_GO_PREMIUM_V2,
                    GO_HOME to AD_ENABLED_GO_HOME,
                    TUTORIAL to AD_ENABLED_TUTORIAL,
                    AD_RATE_US to AD_ENABLED_RATE_US,
                    HOME_RESUME to AD_ENABLED_ON_RESUME,
                    RESUME_ON_ARIS_PAGE to AD_ENABLED_RESUME_ON_PLUGIN,
                    EXIT_INTERSTITIAL to AD_ENABLED_EXIT_INTERSTITIAL,
                    EXIT_BANNER to AD_ENABLED_EXIT_BANNER,
                    APPLY_THEME to AD_ENABLED_APPLY_THEME,
                    PREVIEW_THEME to AD_ENABLED_APPLY_THEME,
                    APP_OPEN to AD_ENABLED_APP_OPEN,
                    APP_DRAWER to AD_ENABLED_APP_DRAWER,
                    CONFIG_THEME to AD_ENABLED_CONFIG_THEME,
                    AD_WINDOW to WINDOW_AD_ENABLED,
                    AD_BANNER to BANNER_AD_ENABLED,
                    AD_PREVIEW_CAPMAIGN to USE_PREVIEW_CAMPAIGN,
                    AD_BANNER_CAMPAIGN to AD_ENABLED_BANNER_CAMPAIGN)
            // Placements absent from this map, including the rewarded types, FEED_WALLPAPER,
            // AD_VPN_STARTED and both AD_WINDOW_ variants, are read with an empty key.
            return remoteConfig.getBoolean(map[type] ?: "")
        }

        /**
         * Resolves the ad unit id string for a placement. When no branch knows the code, the
         * result is "", so callers get an empty string rather than null.
         */
        fun typeToId(context: Context, type: Int): String {

            // This branch returns bundled resource ids directly and never consults RemoteConfig.
            // Every call reads all thirteen resources to build the map, and most placements share
            // ad_id_go_premium_cn. Unmapped codes such as GO_HOME or TUTORIAL return "".
            if (Methods.isChinaVersion()) {
                val map = mapOf(
                        GO_PREMIUM_DIALOG to context.getString(R.string.ad_id_go_premium_cn),
                        HOME_RESUME to context.getString(R.string.ad_id_go_premium_cn),
                        RESUME_ON_ARIS_PAGE to context.getString(R.string.ad_id_go_premium_cn),
                        REWARDED_INTERSTITIAL to context.getString(R.string.ad_id_reward_interstitial_cn),
                        REWARDED_VIDEO_WITH_ECPM_FLOOR to context.getString(R.string.ad_id_reward_video_cn),
                        X to context.getString(R.string.ad_id_x),
                        FEED_WALLPAPER to context.getString(R.string.ad_id_feed_wallpaper_cn),
                        AD_WINDOW to context.getString(R.string.ad_id_window_cn),
                        APPLY_THEME to context.getString(R.string.ad_id_go_premium_cn),
                        EXIT_INTERSTITIAL to context.getString(R.string.ad_id_go_premium_cn),
                        EXIT_BANNER to context.getString(R.string.ad_id_go_premium_cn),
                        APP_DRAWER to context.getString(R.string.ad_id_feed_on_enter_cn),
                        CONFIG_THEME to context.getString(R.string.ad_id_go_premium_cn))
                return map[type] ?: ""
            }
            // Each remote key is the base key plus "_" and this suffix, so one remote config can
            // hold a separate id per package. For example, AD_ID_BANNER with suffix s is read as
            // AD_ID_BANNER + "_s".
            val packageName = Methods.getPackageNameSuffix(context)
            val remoteConfig = RemoteConfig()
            // Remote keys can be shared: eight placements read the same AD_ID_GO_PREMIUM key.
            // REWARDED_VIDEO_PREMIUM reads the same key as REWARDED_VIDEO_WITH_ECPM_FLOOR.
            val map = mapOf(
                    GO_PREMIUM_DIALOG to AD_ID_GO_PREMIUM + "_$packageName",
                    GO_HOME to AD_ID_GO_PREMIUM + "_$packageName",
                    TUTORIAL to AD_ID_GO_PREMIUM + "_$packageName",
                    AD_RATE_US to AD_ID_RATE_US + "_$packageName",
                    HOME_RESUME to AD_ID_ON_RESUME + "_$packageName",
                    RESUME_ON_ARIS_PAGE to AD_ID_GO_PREMIUM + "_$packageName",
                    REWARDED_INTERSTITIAL to AD_ID_REWARD_INTERSTITIAL + "_$packageName",
                    REWARDED_VIDEO_WITH_ECPM_FLOOR to AD_ID_REWARD_VIDEO + "_$packageName",
                    FEED_WALLPAPER to AD_ID_FEED_WALLPAPER + "_$packageName",
                    AD_WINDOW to AD_ID_WINDOW + "_$packageName",
                    EXIT_INTERSTITIAL to AD_ID_GO_PREMIUM + "_$packageName",
                    APPLY_THEME to AD_ID_GO_PREMIUM + "_$packageName",
                    PREVIEW_THEME to AD_ID_GO_PREMIUM + "_$packageName",
                    EXIT_BANNER to AD_ID_EXIT_BANNER + "_$packageName",
                    APP_OPEN to AD_ID_APP_OPEN + "_$packageName",
                    APP_DRAWER to AD_ID_APP_DRAWER + "_$packageName",
                    CONFIG_THEME to AD_ID_GO_PREMIUM + "_$packageName",
                    AD_BANNER to AD_ID_BANNER + "_$packageName",
                    AD_VPN_STARTED to AD_ID_VPN_STARTED + "_$packageName",
                    REWARDED_VIDEO_PREMIUM to AD_ID_REWARD_VIDEO + "_$packageName")

            // X, AD_WINDOW_ADMOB and AD_WINDOW_FB have no remote key here, so they are read with
            // an empty key. The fallback map below does list them.
            val id = remoteConfig.getString(map[type] ?: "")

            // The bundled go-premium id is built and logged on every call outside the
            // isChinaVersion branch, before it is known whether the remote id is empty.
            val goPremiumId = getGoPremiumId(context)
            Logger.d("AdType", "goPremiumId: $goPremiumId")

            // Fall back to the bundled ids when remote config has no id for this type
            return if (id.isEmpty()) mapOf(
                    GO_PREMIUM_DIALOG to goPremiumId,
                    GO_HOME to goPremiumId,
                    TUTORIAL to goPremiumId,
                    HOME_RESUME to goPremiumId,
                    AD_RATE_US to goPremiumId,
                    RESUME_ON_ARIS_PAGE to goPremiumId,
                    REWARDED_INTERSTITIAL to context.getString(R.string.ad_id_reward_interstitial),
                    REWARDED_VIDEO_WITH_ECPM_FLOOR to getRewardedVideoId(context),
                    X to context.getString(R.string.ad_id_x),
                    FEED_WALLPAPER to context.getString(R.string.ad_id_feed_wallpaper),
                    AD_WINDOW to context.getString(R.string.ad_id_window),
                    EXIT_INTERSTITIAL to goPremiumId,
                    APPLY_THEME to goPremiumId,
                    PREVIEW_THEME to goPremiumId,
                    APP_DRAWER to context.getString(R.string.ad_id_app_drawer),
                    APP_OPEN to context.getString(R.string.ad_id_app_open),
                    EXIT_BANNER to getExitBannerId(context),
                    CONFIG_THEME to goPremiumId,
                    AD_BANNER to context.getString(R.string.ad_id_banner),
                    AD_WINDOW_ADMOB to context.getString(R.string.ad_id_window_admob),
                    AD_WINDOW_FB to context.getString(R.string.ad_id_window_fb),
                    AD_VPN_STARTED to context.getString(R.string.ad_id_vpn_started),
                    REWARDED_VIDEO_PREMIUM to context.getString(R.string.ad_id_reward_video)
            )[type] ?: ""
            else id
        }

        /**
         * Chooses between the pro and regular bundled rewarded-video id by Methods.isPro(). It is
         * used only for REWARDED_VIDEO_WITH_ECPM_FLOOR; the REWARDED_VIDEO_PREMIUM fallback always
         * takes the regular resource.
         */
        private fun getRewardedVideoId(context: Context): String {
            return if (Methods.isPro())
                context.getString(R.string.ad_id_reward_video_pro)
            else
                context.getString(R.string.ad_id_reward_video)
        }

        /**
         * Makes the same pro or regular choice as getRewardedVideoId, for the EXIT_BANNER fallback
         * only.
         */
        private fun getExitBannerId(context: Context): String {
            return if (Methods.isPro())
                context.getString(R.string.ad_id_exit_banner_pro)
            else
                context.getString(R.string.ad_id_exit_banner)
        }

        /**
         * Builds the fallback id shared by the go-premium family of placements in typeToId. The
         * pro resource is returned as is. Otherwise the regular resource is kept whole when the
         * remote IT_AD_HAS_BASE_ECPM flag is true and trimmed when it is false.
         */
        private fun getGoPremiumId(context: Context): String {
            if (Methods.isPro()) {
                return context.getString(R.string.ad_id_go_premium_pro)
            }
            var id = context.getString(R.string.ad_id_go_premium)

            // The flag is checked only after the isPro() branch, so it never affects the pro id.
            val adHasBaseEcpm = RemoteConfig().getBoolean(RemoteConfig.IT_AD_HAS_BASE_ECPM)

            if (adHasBaseEcpm) {
                return id
            }

            // Without a base eCPM entry, drop the last ';'-separated id
            if (id.split(";").size >= 2) {
                // split(";").size >= 2 holds exactly when the string contains at least one ';'.
                // The cut removes only the final segment: "a;b;c" becomes "a;b", "a;" becomes "a",
                // and "a" is returned unchanged.
                id = id.substring(0, id.lastIndexOf(";"))
            }

            return id
        }

    }

}
