/*
 * Immutable value holder carrying one integer that selects an input method.
 */
package com.ss.arison.configs

class InputmethodChangeEvent(val method: Int)
