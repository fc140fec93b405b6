package com.ss.arison.plugins

/** The host of the plugins: selects the plugin of a slot and keeps the plugins' own values. */
interface IPluginSetting {
    fun select(slot: Int, id: Int)
    fun getValue(key: String): String?
    fun update(key: String, value: String)
}
