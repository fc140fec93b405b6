/*
 * Holds a single Int value, set once when the object is built and read-only afterwards.
 */
package com.ss.berris.configs.keyboard

class KeyboardBackgroundColorSetEvent(val value: Int)
