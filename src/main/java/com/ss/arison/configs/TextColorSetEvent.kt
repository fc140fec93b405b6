/*
 * Immutable value holder pairing a colour role from ITextureAris with a colour value.
 */
package com.ss.arison.configs

import com.ss.aris.open.console.functionality.ITextureAris

class TextColorSetEvent(val type: ITextureAris.ColorType, val value: Int)
