/*
 * Holds a style, colours, shadow and padding; only the paddings are reassignable.
 */
package indi.shinado.piping.console.io.theme

class KeyStyle(val style: Int, val themeColor: Int, val backgroundColor: Int,
               val shadowLayer: ShadowLayer, var paddingHorizontal: Int, var paddingVertical: Int)
