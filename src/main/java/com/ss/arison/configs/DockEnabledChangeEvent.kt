/*
 * Immutable value holder carrying one boolean, the new enabled state.
 */
package com.ss.arison.configs

class DockEnabledChangeEvent(val enabled: Boolean)
