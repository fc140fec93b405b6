/*
 * Immutable value holder pairing a theme id with a preview string.
 */
package com.ss.arison.configs

class HasNewThemeEvent(val id: Int, val preview: String)
