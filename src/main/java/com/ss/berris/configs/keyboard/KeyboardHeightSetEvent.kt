/*
 * Bundles one read-only Int value, given to its constructor, and nothing else.
 */
package com.ss.berris.configs.keyboard

class KeyboardHeightSetEvent(val value: Int)
