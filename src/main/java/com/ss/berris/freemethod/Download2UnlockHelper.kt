/*
 * Looks up the package name mapped to a numeric id in a remote-config JSON object, returning null
 * when there is none.
 */
package com.ss.berris.freemethod

import configs.RemoteConfig
import org.json.JSONObject

class Download2UnlockHelper {

    companion object {

        fun getPackageName(id: Int): String? {
            // Any parse or lookup failure is swallowed, so missing or malformed config also yields
            // null.
            try {
                val config = RemoteConfig().getString(RemoteConfig.AVAILABLE_PACKAGE_JSON)
                val json = JSONObject(config)
                if (json.has(id.toString())) {
                    return json.getString(id.toString())
                }

            } catch (e: Exception) {
            }

            return null
        }
    }
}
