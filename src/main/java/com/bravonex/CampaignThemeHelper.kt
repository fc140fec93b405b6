/*
 * Turns a semicolon-separated remote config value into a list of campaign theme ids, or uses a
 * fixed default list when that value is empty.
 */
package com.bravonex

import android.content.Context
import com.ss.views.R
import configs.RemoteConfig

class CampaignThemeHelper {
    companion object{
        val remoteConfig = RemoteConfig()
        private val defaultThemes = listOf(151, 158, 150, 152, 132, 153, 156, 157,146,147,148,149)

        fun getCampaignThemeIds(context: Context): MutableList<Int> {
            val ids = remoteConfig.getString(RemoteConfig.CAMPAIGN_THEME_IDS)
            // The defaults come back as a fresh copy and are not filtered by the app's own theme
            // id.
            if(ids.isEmpty()) return defaultThemes.toMutableList()
            val split = ids.split(";")
            val result = arrayListOf<Int>()
            split.forEach {
                try{
                    result.add(it.toInt())
                } catch (e: Exception){
                    // non-numeric entries are skipped
                }
            }

            // Only the first match is dropped, so "151;x;151" with own id 151 gives [151].
            result.remove(context.resources.getInteger(R.integer.theme_id))
            return result
        }
    }
}
