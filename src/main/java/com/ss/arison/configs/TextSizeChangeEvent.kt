/*
 * Immutable value holder carrying one integer, the new text size.
 */
package com.ss.arison.configs

class TextSizeChangeEvent(val size: Int)
