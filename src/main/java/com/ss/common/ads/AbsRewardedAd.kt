/*
 * Contract for a rewarded ad agent: load by id, show, and receive lifecycle calls.
 */
package com.ss.common.ads

import android.content.Context

interface AbsRewardedAd {

    fun load(context: Context, id: String, listener: RewardedAdListener? = null)
    fun show():Boolean
    fun onResume(context: Context)
    fun onPause(context: Context)
    fun onDestroy(context: Context)
}
