/*
 * An event holding one slot number, the key PluginSettings stores plugins by.
 */
package com.ss.arison.plugins

class UnlockPluginEvent(val slot: Int)
