/*
 * Creates ad agents by reflection: each getter reads a class name from Methods, instantiates it
 * through its no-argument constructor and casts it to the agent type. Any exception, such as a
 * missing class or a wrong type, yields null, so callers must cope with having no agent.
 */
package com.ss.common.ads

import android.util.Log

import com.ss.berris.impl.Methods

class AdsManager {

    companion object {
        fun getInterstitialAd(): AbsInterstitialAd? {
            var adsClass = Methods.getInterstitialAdAgent()
            var ad: AbsInterstitialAd? = null
            try {
                // A ClassCastException from a class of the wrong type is caught here too, so the
                // result is null.
                ad = Class.forName(adsClass).newInstance() as AbsInterstitialAd
            } catch (e: Exception) {
            }
            return ad
        }

        fun getBannerAd(): AbsBannerAdsAgent? {
            var adsClass = Methods.getBannerAdAgent()
            var adAgent: AbsBannerAdsAgent? = null
            try {
                val clazz = Class.forName(adsClass)
                adAgent = clazz.newInstance() as AbsBannerAdsAgent
            } catch (e: Exception) {
                adAgent = null
                //agent class not available, return null
                Log.e("Banner",
                    "$adsClass not found")
            }
            return adAgent
        }

        fun getNativeAd(): AbsAdsAgent? {
            var adsClass = Methods.getNativeAdAgent()
            var ad: AbsAdsAgent? = null
            try {
                ad = Class.forName(adsClass).newInstance() as AbsAdsAgent
            } catch (e: Exception) {
            }
            return ad
        }

        fun getRewardedAd():AbsRewardedAd?{
            var adsClass = Methods.getRewardAdAgent()
            var ad: AbsRewardedAd? = null
            try {
                ad = Class.forName(adsClass).newInstance() as AbsRewardedAd
            } catch (e: Exception) {
            }
            return ad
        }

    }
}
