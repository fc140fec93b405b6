/*
 * Carries one immutable Int value and defines no other members or logic.
 */
package com.ss.berris.configs.keyboard

class KeyboardTextColorSetEvent(val value: Int)
