/*
 * Immutable event value carrying a single string value.
 */
package com.ss.arison.configs

class AutoInputStringChangedEvent(val value: String)
