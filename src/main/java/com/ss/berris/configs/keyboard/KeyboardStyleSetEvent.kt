/*
 * A single-field holder for an Int value that is fixed when the object is created.
 */
package com.ss.berris.configs.keyboard

class KeyboardStyleSetEvent(val value: Int)
