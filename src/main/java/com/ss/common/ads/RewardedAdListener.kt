/*
 * Callbacks for a rewarded video ad's lifecycle. Only the completion callback has a default empty
 * body.
 */
package com.ss.common.ads

interface RewardedAdListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdClosed()
    fun onRewarded(amount: Int)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted() {}
}
