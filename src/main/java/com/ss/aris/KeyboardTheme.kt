/*
 * Holds keyboard color, input and symbol settings as read-only constructor values, each defaulted
 * so callers override only what they need.
 */
package com.ss.aris

import android.graphics.Color

class KeyboardTheme (val keyboardButtonColor: Int = Color.parseColor("#009f10"),
                     val keyboardBackground: Int = 0x00000000,
                     val keyboardTextColor: Int = Color.parseColor("#00ff19"),
                      val inputMethod: Int = 0,
                      val keyboardStyle: Int = 2,
                      val displaySymbols: Boolean = true)
