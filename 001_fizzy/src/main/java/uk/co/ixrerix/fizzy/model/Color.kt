/*
 * An RGB colour with an opacity, each from 0 to 1, used as a Paint. It counts as visible unless
 * its opacity is 0 or less, and it writes itself as RGB or RGBA formula text or as #rrggbb hex.
 */
package uk.co.ixrerix.fizzy.model

import kotlin.math.roundToInt

/**
 * Each component runs from 0 to 1.
 */
data class Color(val red: Double, val green: Double, val blue: Double, val opacity: Double = 1.0) : Paint {

    override val isVisible: Boolean
        get() = opacity > 0.0

    /**
     * Opacity is left out of the hex text.
     */
    fun toHashRGB() = "#%02x%02x%02x".format(byte(red), byte(green), byte(blue))

    /**
     * Scales to 0..255, rounds, then clamps out-of-range components: 0.5 gives 128 and 1.2 gives
     * 255.
     */
    private fun byte(c: Double) = (c * 255).roundToInt().coerceIn(0, 255)

    /**
     * RGBA is used only when the opacity is not exactly 1.0.
     */
    override fun toFormula() = if (opacity == 1.0) {
        "RGB(${formulaNumber(red)},${formulaNumber(green)},${formulaNumber(blue)})"
    } else {
        "RGBA(${formulaNumber(red)},${formulaNumber(green)},${formulaNumber(blue)},${formulaNumber(opacity)})"
    }

    companion object {
        val TRANSPARENT = Color(0.0, 0.0, 0.0, 0.0)
        val BLACK = Color(0.0, 0.0, 0.0)
        val WHITE = Color(1.0, 1.0, 1.0)
        val RED = Color(1.0, 0.0, 0.0)
        val GREEN = Color(0.0, 1.0, 0.0)
        val BLUE = Color(0.0, 0.0, 1.0)
    }
}
