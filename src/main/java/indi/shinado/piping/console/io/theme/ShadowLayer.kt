/*
 * Holds three read-only float shadow parameters and an int colour.
 */
package indi.shinado.piping.console.io.theme

class ShadowLayer(
    val radious: Float, val dx: Float, val dy: Float,
    val color: Int
)
