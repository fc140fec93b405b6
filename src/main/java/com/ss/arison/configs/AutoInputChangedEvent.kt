/*
 * Immutable event value carrying one boolean, enabled.
 */
package com.ss.arison.configs

class AutoInputChangedEvent(val enabled: Boolean)
