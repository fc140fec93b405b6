/*
 * Wraps one Boolean flag, fixed at construction, and has no behaviour of its own.
 */
package com.ss.berris.configs.keyboard

class DisplaySymbolChangeEvent(val value: Boolean)
