package com.ss.berris.market

import android.content.Context
import com.ss.berris.impl.Methods
import com.ss.common.Logger
import configs.RemoteConfig
import java.io.Serializable
import org.json.JSONArray
import production.ProductionHelper

class Campaign(
        var id: String = "",
        var title: String = "",
        var content: String = "",
        var banner: String = "",
        var cta: String = "",
        var url: String = "",
        var interval: Int = 0,
        var maxTries: Int = 0,
        var priority: Int = PRIORITY_NONE,
        var persistent: Boolean = false,
        var preview: String = ""
) : Serializable {

    companion object {
        val PRIORITY_NONE = 0
        val PRIORITY_TOP = 10
        val PRIORITY_HIGH = 1
        val PRIORITY_LOW = -1

        fun getInstances(context: Context, remoteKey: String): List<Campaign> {
            val localKey = remoteKey + "_" + Methods.getLang().lowercase()
            Logger.d("Campaign", "country key -> $localKey")
            val joined = ArrayList<Campaign>()
            val countryCampaign = RemoteConfig().getString(localKey)

            if (!countryCampaign.isBlank()) {
                joined.addAll(getListFromCampaign(context, countryCampaign))
            }

            // App variant campaigns, keyed by "pro" or the package name suffix
            val variantKey = remoteKey + "_" + if (ProductionHelper.isPro()) "pro" else Methods.getPackageNameSuffix(context)
            var normalCampaign: String = RemoteConfig().getString(variantKey)

            if (normalCampaign.isBlank()) {
                normalCampaign = RemoteConfig().getString(remoteKey)
            }

            if (!normalCampaign.isBlank()) {
                joined.addAll(getListFromCampaign(context, normalCampaign))
            }

            return joined
        }

        private fun getListFromCampaign(context: Context, strCampaign: String): List<Campaign> {
            try {
                val list = ArrayList<Campaign>()

                val jar = JSONArray(strCampaign)
                for (i in 0 until jar.length()) {
                    val campaign = jar.getJSONObject(i)
                    val url = if (campaign.has("url")) campaign.getString("url") else ""

                    // skip campaigns that point to this app itself
                    if (url.contains(context.packageName)) continue

                    list.add(Campaign(
                            id = campaign.getString("id"),
                            title = campaign.getString("title"),
                            content = campaign.getString("content"),
                            banner = campaign.getString("banner"),
                            cta = campaign.getString("cta"),
                            url = url,
                            interval = campaign.getInt("interval"),
                            maxTries = campaign.getInt("maxTries"),
                            priority = if (campaign.has("priority")) campaign.getInt("priority") else PRIORITY_NONE,
                            persistent = if (campaign.has("persistent")) campaign.getBoolean("persistent") else false,
                            preview = if (campaign.has("preview")) campaign.getString("preview") else ""
                    ))
                }
                return list
            } catch (e: Exception) {
                e.printStackTrace()
                return ArrayList()
            }
        }
    }
}
