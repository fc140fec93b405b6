package com.ss.arison.plugins

import android.content.Context

/** The plugin unlocked (applied) in each slot; -1 when none. */
class PluginSettings(context: Context) {
    private val pref = context.getSharedPreferences("plugin_settings", Context.MODE_PRIVATE)

    fun getPluginId(slot: Int) = pref.getInt("slot$slot", -1)

    fun updatePlugin(slot: Int, id: Int) = pref.edit().putInt("slot$slot", id).apply()
}
