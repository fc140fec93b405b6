/*
 * Immutable value holder carrying the slot number of a plugin event.
 */
package com.ss.arison.plugins

class OnPluginUnlockedEvent(val slot: Int)
