/*
 * Keeps per-install flags, counters, timestamps and strings in the private "berris_pref"
 * SharedPreferences file, and derives premium, ad-blocking and configurability status from them.
 * Writes use apply(), so later reads on the same preferences see them at once while the disk write
 * happens asynchronously. Several getters also write: checkFirstTimeOTP, isFirstTimeUsing, the
 * rotating index and type getters, getNotificationIcon and getPromotionEndTime. Calling any of
 * them changes what the next call returns. isConfigurable combines the purchase, invitation,
 * redeem and points checks with remote-config flags and a free-trial window measured from
 * recordInstalledTime.
 */
package com.ss.berris.impl

import android.content.Context
import android.content.SharedPreferences
import com.ss.common.Logger
import configs.RemoteConfig
import kotlin.math.max

/**
 * a class to handle preference for every product
 *
 */
class BerrisPreference(val context: Context) {

    val sp: SharedPreferences = context.getSharedPreferences("berris_pref", Context.MODE_PRIVATE)

    /** returns true only the first time it is called for the given key **/
    fun checkFirstTimeOTP(key: String): Boolean {
        // A missing key defaults to true and counts as the first time; writing false makes every
        // later call for that key return false.
        val result = sp.getBoolean(key, true)
        if (result) {
            sp.edit().putBoolean(key, false).apply()
        }
        return result
    }

    /** wpp_</pkg> **/
    fun getWallpaper(pkg: String = context.packageName): String? = sp.getString("wpp_$pkg", null)

    fun setWallpaper(pkg: String, value: String) {
        sp.edit().putString("wpp_$pkg", value).apply()
    }

    fun resetWallpaper(pkg: String) {
        sp.edit().remove("wpp_$pkg").apply()
    }

    /** points related **/
    fun getLastPremiumCheckTime() = sp.getLong("lastPremiumCheckMs", 0)

    /**
     * Stores the current wall-clock time; getLastPremiumCheckTime returns 0 until this has been
     * called once.
     */
    fun updateLastPremiumCheckTime() = sp.edit().putLong("lastPremiumCheckMs", System.currentTimeMillis()).apply()

    fun getPoints() = sp.getInt("points", 0)

    fun getExp() = sp.getInt("exp", 0)

    fun getLastRewardVideoWatchTime(): Long = sp.getLong("lastRewardVideoWatchMs", 0)

    fun addPoints(points: Int): Int {
        // The stored balance is clamped at zero, but the unclamped sum is returned. For example,
        // 10 points plus -30 stores 0 and returns -20. Every call also stamps the reward-video
        // watch time, including deductions.
        val result = getPoints() + points
        sp.edit()
                .putInt("points", max(0, result))
                .putLong("lastRewardVideoWatchMs", System.currentTimeMillis()).apply()

        return result
    }

    fun setPro(isPro: Boolean) = sp.edit().putBoolean("isPro", isPro).apply()

    fun isPro() = sp.getBoolean("isPro", false)

    /**
     * True if either purchase flag is set or isPremiumVIP holds, and isPremiumVIP is itself true
     * whenever Methods.isPro() is.
     */
    fun isPremiumViaPurchase() = sp.getBoolean("isPremium", false) || sp.getBoolean("isPremium2", false) || isPremiumVIP()
    /**
     * && binds tighter than ||, so the redeem pair forms one term. The user counts as ad-blocked
     * if purchased, invited or inviting, or if a redeem code is stored and isRedeemValid holds.
     * isRedeemValid returns true, so a stored code is enough.
     */
    fun isAdBlocked() = isPremiumViaPurchase() || isPremiumByInvited() || isPremiumByInviting() || hasRedeemed() && isRedeemValid()

    fun isConfigurable(): Boolean {
        val instance = RemoteConfig.instance
        val hasReceivedConfig = instance.getBoolean(RemoteConfig.HAS_RECEIVE_REMOTE_CONFIG)

        Logger.d("bPref", "has received config:$hasReceivedConfig")
        // Pro builds count as configurable until remote config has been received; only after that
        // does the per-package flag below decide.
        if (Methods.isPro() && !hasReceivedConfig) {
            return true
        }

        return if (!Methods.isPro()) {
            (isAdBlocked() || isPremiumEarnedByPoint()).also {
                Logger.d("bPref", "not pro -> $it")
            }
        } else {
            // The flag key is PRO_CONFIGURABLE, "_" and the package-name suffix, so each pro
            // package has its own remote switch.
            val productName = RemoteConfig.PRO_CONFIGURABLE + "_" + Methods.getPackageNameSuffix(context)
            val isPro = instance.getBoolean(productName)
            val result = isAdBlocked() || isPremiumEarnedByPoint() || isPro
            Logger.d("bPref", "$productName -> $isPro")
            //if not unlocked pro, check if in free trail
            if (!result) {
                // Falls back to the free trial: the minutes since getInstalledTime are compared
                // with FREE_TRAIL_MIN. For example, an install 90 minutes ago against a trial of
                // 120 gives true. If recordInstalledTime never ran, installedTime is 0, the
                // elapsed minutes are huge and the trial counts as over.
                val trail = RemoteConfig.instance.getInt(RemoteConfig.FREE_TRAIL_MIN)
                val min = (System.currentTimeMillis() - getInstalledTime()) / (1000 * 60)
                Logger.d("bPref", "free trail:$min, $trail")
                min < trail
            } else result
        }
    }


    fun isWidgetUnlocked4Free(): Boolean {
        // The unlock lasts 24 hours (86,400,000 ms) from setUnlockWidget4Free. With no stored time
        // the default of 0 makes the difference huge, so the result is false.
        return (System.currentTimeMillis() - sp.getLong("unlockWidget4Free", 0)) <= 24 * 3600 * 1000
    }

    fun setUnlockWidget4Free() {
        sp.edit().putLong("unlockWidget4Free", System.currentTimeMillis()).apply()
    }

    fun setRedeemSucceed(code: String) {
        sp.edit().putString("redeemCode", code).putLong("redeemTime", System.currentTimeMillis()).apply()
    }

    private fun isRedeemValid(): Boolean {
        return true
    }

    private fun hasRedeemed(): Boolean {
        // Only the presence of the key matters; the stored code and redeemTime are not checked.
        return sp.contains("redeemCode")
    }

    /**
     * {@link RemoteConfig#GOLD_TO_PREMIUM}
     */
    fun isPremiumEarnedByPoint(): Boolean {

        // Compares the raw point balance with the GOLD_TO_PREMIUM threshold; for example, 500
        // points against a threshold of 500 counts as premium.
        return getPoints() >= RemoteConfig().getInt(RemoteConfig.GOLD_TO_PREMIUM)
    }

    fun setPremiumVIP(premium: Boolean) {
        sp.edit().putBoolean("isPremiumVIP", premium).apply()
    }

    /**
     * Methods.isPro() short-circuits, so the stored VIP flag is read only when it is false.
     */
    fun isPremiumVIP() = Methods.isPro() || sp.getBoolean("isPremiumVIP", false)

    fun isPremiumSingle() = sp.getBoolean("isPremium2", false)

    fun setHasAttemptPurchase(hasAttempt: Boolean) {
        sp.edit().putBoolean("hasAttemptPurchase", hasAttempt).apply()
    }

    fun hasAttemptPurchase(): Boolean {
        return sp.getBoolean("hasAttemptPurchase", false)
    }

    fun updateInvitationCounting(total: Int, now: Int) {
        // Both counters are written in one edit, so they are applied together.
        sp.edit().putInt("invitationCounting", now).putInt("totalInvitationCounting", total).apply()
    }

    fun getInvitationCounting(): Int {
        return sp.getInt("invitationCounting", 0)
    }
    fun getTotalInvitationCounting(): Int {
        return sp.getInt("totalInvitationCounting", 0)
    }

    fun setPremiumByInviting(isVIP: Boolean) {
        sp.edit().putBoolean("isPremiumByInviting", isVIP).apply()
    }

    fun setPremiumByInvited(isVIP: Boolean) {
        sp.edit().putBoolean("isPremiumByInvited", isVIP).apply()
    }

    fun isPremiumByInviting(): Boolean {
        return sp.getBoolean("isPremiumByInviting", false)
    }

    fun isPremiumByInvited(): Boolean {
        return sp.getBoolean("isPremiumByInvited", false)
    }

    /**
     * Writes the same isPremium2 key that isPremiumSingle and isPremiumViaPurchase read.
     */
    @Deprecated("single purchase has been enabled")
    fun setPremium(isPremium: Boolean) = sp.edit().putBoolean("isPremium2", isPremium).apply()

    fun updateLastDisplayAdTime(key: String) {
        // The key argument is appended directly to the name, giving one timestamp per ad key.
        sp.edit().putLong("lastDisplayAd$key", System.currentTimeMillis()).apply()
    }

    fun setFromAdCampaign(fromAdCampaign: Boolean) {
        sp.edit().putBoolean("fromAdCampaign", fromAdCampaign).apply()
    }

    fun isFromAdCampaign() = sp.getBoolean("fromAdCampaign", false)

    fun setOriginal(from: String) {
        sp.edit().putString("original", from).apply()
    }

    fun getOriginal() = sp.getString("original", null)

    fun getLastDisplayedInterstitial(typer: Int) = sp.getLong("last_displayed_interstitial_$typer", 0)

    fun setLastDisplayedInterstitial(typer: Int, time: Long) = sp.edit().putLong("last_displayed_interstitial_$typer", time).apply()
    fun setUnlockWidgetIfDefaultLauncherSet(set: Boolean) = sp.edit().putBoolean("unlockWidgetIfDefaultLauncherSet", set).apply()

    fun unlockWidgetIfDefaultLauncherSet() = sp.getBoolean("unlockWidgetIfDefaultLauncherSet", false)

    fun getLastThemesCheckTime(): Long {
        return sp.getLong("lastThemesCheckTime", 0)
    }

    fun updateLastThemesCheckTime() {
        sp.edit().putLong("lastThemesCheckTime", System.currentTimeMillis()).apply()
    }

    fun hasShared() = sp.getBoolean("hasShared", false)

    fun setHasShared(hasShared: Boolean) = sp.edit().putBoolean("hasShared", hasShared).apply()

    fun getLastRewardedIndex(): Int {
        // Returns the stored index and saves index + 1, so successive calls yield 0, 1, 2 and so
        // on without wrapping.
        val result = sp.getInt("lastRewardedIndex", 0)
        sp.edit().putInt("lastRewardedIndex", (result + 1)).apply()
        return result
    }

    fun getLastRewardedType(): Int {
        // Alternates between 0 and 1: each call returns the stored value and saves the other.
        val result = sp.getInt("lastRewardedType", 0)
        sp.edit().putInt("lastRewardedType", (result + 1) % 2).apply()
        return result
    }

    fun getLastInterstitialType(name: String): Int {
        // Each name gets its own 0/1 toggle under the key last_<name>_type.
        val key = "last_${name}_type"
        val result = sp.getInt(key, 0)
        sp.edit().putInt(key, (result + 1) % 2).apply()
        return result
    }

    fun recordInstalledTime(): Boolean {
        // Only the first call records the install timestamp and returns true; later calls leave it
        // unchanged and return false.
        return if (sp.getBoolean("firstInstalled", true)) {
            sp.edit().putBoolean("firstInstalled", false).putLong("installedTime", System.currentTimeMillis()).apply()
            true
        } else {
            false
        }
    }

    fun getInstalledTime() = sp.getLong("installedTime", 0)

    fun getPromotionEndTime(): Long {

        var result = sp.getLong("promotion_end_time", 0)
        if (result == 0L) {
            // The deadline is fixed on the first request as now plus 4 h 12 min 30 s (15,150,000
            // ms), and every later call reuses it.
            result = System.currentTimeMillis().run { this + 4 * 60 * 60 * 1000 + 12 * 60 * 1000 + 30 * 1000 }
            sp.edit().putLong("promotion_end_time", result).apply()
        }

        return result
    }

    fun isFirstTimeUsing(using: String): Boolean {
        // Unlike checkFirstTimeOTP, false is written on every call, not only the first.
        val result = sp.getBoolean("isFirstTimeWith$using", true)
        sp.edit().putBoolean("isFirstTimeWith$using", false).apply()
        return result
    }

    fun isConfigAvailable() = sp.getBoolean("isConfigAvailable", false)

    fun setConfigAvailable(available: Boolean) = sp.edit().putBoolean("isConfigAvailable", available).apply()

    fun updateClickedThemes(id: Int?) {
        id?.let {
            // Appends ";id" to the existing string, so the value starts with ";" and keeps
            // duplicates; for example, clicking 5 and then 7 from empty gives ";5;7". A null id
            // writes nothing.
            sp.edit().putString("clickedThemeIds", "${getClickedThemes()};$id").apply()
        }
    }

    fun getClickedThemes() = sp.getString("clickedThemeIds", "") ?: ""

    fun getDisplayedThemes(index: Int) = sp.getString("displayedThemeIds$index", "") ?: ""

    fun updateDisplayedThemes(index: Int, ids: String) = sp.edit().putString("displayedThemeIds$index", ids).apply()

    fun isXAlarmDisabled() = sp.getBoolean("isXAlarmDisabled", false)

    fun disableXAlarm() = sp.edit().putBoolean("isXAlarmDisabled", true).apply()

    fun getNotificationIcon(): Int {

        // While updating is enabled, each call advances the stored index by one starting from -1,
        // so the first call returns 0 and the next returns 1. max(0, ...) turns an untouched -1
        // into 0 once updating has stopped.
        val toChange = sp.getBoolean("shouldUpdateNotificationIcon", true)
        var result = sp.getInt("notificationIcon", -1)

        result = if (toChange) result + 1 else result

        if (toChange) sp.edit().putInt("notificationIcon", result).apply()

        return max(0, result)
    }

    fun stopUpdatingNotificationIcon(): Int {

        sp.edit().putBoolean("shouldUpdateNotificationIcon", false).apply()

        // Returns the last stored index, or 0 if getNotificationIcon never stored one.
        return sp.getInt("notificationIcon", 0)
    }

    fun getReceivePushTime() = sp.getLong("receivePushTime", 0)

    fun updateReceivePushTime() = sp.edit().putLong("receivePushTime", System.currentTimeMillis()).apply()

    fun isPolicyAgreed() = sp.getBoolean("isPolicyAgreed", false)

    fun setPolicyAgreed() {
        sp.edit().putBoolean("isPolicyAgreed", true).apply()
    }

    fun getUnlockedItems(): String = sp.getString("unlockedItems", "") ?: ""
    fun addUnlockedItems(it: String): String {
        val now = getUnlockedItems()
        // Entries are stored as ";item"; if that text is already present, the current string is
        // returned without writing.
        if (now.contains(";$it"))
            return now
        val result = "$now;$it"
        sp.edit().putString("unlockedItems", result).apply()
        return result
    }

    fun getWatchedAdCount(): Int {
        return sp.getInt("watchedAdCount", 0)
    }

    fun addWatchedAdCount(withInc: Int): Int {
        // Adds the increment to the stored count, saves it and returns the new total; a negative
        // increment lowers the count with no floor.
        val inc = getWatchedAdCount() + withInc
        sp.edit().putInt("watchedAdCount", inc).apply()
        return inc
    }

    fun getPollCompleteCount() = sp.getInt("pollCompleteCount", 0)

    fun updatePollCompleteCount(): Int {
        // Increments the stored count by one and returns the new value.
        val result = getPollCompleteCount() + 1
        sp.edit().putInt("pollCompleteCount", result).apply()
        return result
    }

}
