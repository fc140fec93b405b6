/*
 * An immutable carrier of one Int value; it defines no methods or other logic.
 */
package com.ss.berris.configs.keyboard

class KeyboardButtonColorSetEvent(val value: Int)
