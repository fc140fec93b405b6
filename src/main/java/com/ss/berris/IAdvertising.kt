package com.ss.berris

/** The host's interstitial ads, as the launcher sees them. */
interface IAdvertising {
    fun waitUntilAdAvailable(timeout: Int, then: () -> Unit)
    fun displayAd(type: Int)
    fun isAdAvailable(): Boolean
}
