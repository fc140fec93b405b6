/*
 * Wraps one Int value, assigned in the constructor and never changed after that.
 */
package com.ss.berris.configs.keyboard

class KeyboardVibrationSetEvent(val value: Int)
