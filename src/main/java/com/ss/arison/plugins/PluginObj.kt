package com.ss.arison.plugins

/** A plugin entry: its id, preview drawable and whether it is free to use. */
class PluginObj(val id: Int, val preview: Int, private val free: Boolean) {
    fun isFree() = free
}
