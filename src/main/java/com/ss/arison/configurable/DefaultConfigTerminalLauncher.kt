/*
 * Supplies fixed fallback values for text, keyboard and colors to a lockable terminal launcher. It
 * implements the texture, keyboard and size interfaces, and the class stays abstract so that
 * subclasses supply the rest.
 */
package com.ss.arison.configurable

import android.graphics.Color
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.R
import com.ss.arison.lock.BaseLockableTerminalLauncher
import com.ss.berris.IKeyboardV26
import com.ss.berris.ITextureSize

abstract class DefaultConfigTerminalLauncher : BaseLockableTerminalLauncher(), ITextureAris, IKeyboardV26, ITextureSize {

    override fun getDefaultTextColor() = Color.WHITE

    override fun getDefaultKeyboardTextColor() = Color.WHITE



    override fun getDefaultTextSize() = 10

    override fun getDefaultKeyboardBackground() = Color.TRANSPARENT

    override fun getDefaultKeyboardButtonColor() = Color.parseColor("#555555")

    override fun getDefaultKeyboardStyle() = 0


    /**
     * Maps each color type to a fixed color. THEME is read from a color resource through that, and
     * any other type falls back to white, which matches the untyped getDefaultTextColor.
     */
    override fun getDefaultTextColor(type: ITextureAris.ColorType): Int {
        return when(type){
            ITextureAris.ColorType.APP -> Color.GREEN
            ITextureAris.ColorType.CONTACT -> Color.YELLOW
            ITextureAris.ColorType.PIPE -> Color.RED
            ITextureAris.ColorType.THEME -> that.resources.getColor(R.color.window_base_color)
            else -> Color.WHITE
        }
    }
}
