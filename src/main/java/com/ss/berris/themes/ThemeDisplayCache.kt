/*
 * Maps theme ids 160 to 170 to bundled drawable resources and answers lookups by id.
 */
package com.ss.berris.themes

import com.ss.berries.R

class ThemeDisplayCache {
    companion object {

        val map = mapOf(
                160 to R.drawable.theme160,
                161 to R.drawable.theme161,
                162 to R.drawable.theme162,
                163 to R.drawable.theme163,
                164 to R.drawable.theme164,
                165 to R.drawable.theme165,
                166 to R.drawable.theme166,
                167 to R.drawable.theme167,
                168 to R.drawable.theme168,
                169 to R.drawable.theme169,
                170 to R.drawable.theme170)


        fun getBannerUrl(id: Int, defaultDrawableId: Int = com.ss.arison.R.drawable.premium_all2): String {
            return "drawable://$defaultDrawableId"
        }

        fun getCachedDrawableId(id: Int): Int {
            // Ids not in the map give 0 rather than null.
            return map[id] ?: 0
        }

        fun getIds(): List<Int> {
            // mapOf keeps insertion order, so the ids come back ascending from 160 to 170.
            return map.map { it.key }
        }

    }
}
