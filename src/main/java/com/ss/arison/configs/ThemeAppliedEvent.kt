/*
 * Immutable value holder pairing a method string with a preview string.
 */
package com.ss.arison.configs

class ThemeAppliedEvent(val method: String, val preview: String)
