/*
 * Holds one read-only Boolean named enabled, supplied at construction, with no behaviour.
 */
package com.ss.berris.configs.keyboard

class KeyboardSoundEffectEnableEvent(val enabled: Boolean)
