/*
 * Immutable event value holding a display text and an ideStyle number.
 */
package com.ss.arison

class RestartDisplayEvent(val text: String, val ideStyle: Int)
