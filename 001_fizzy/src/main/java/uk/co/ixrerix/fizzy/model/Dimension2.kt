/*
 * A point or offset made of two lengths. Arithmetic works on x and y separately, and each keeps
 * its own units. It can be turned into an angle, a length or a unit direction.
 */
package uk.co.ixrerix.fizzy.model

import kotlin.math.atan2
import kotlin.math.hypot

/**
 * A point or offset. As with [Angle], y points down the page, so angles run anticlockwise as seen.
 */
data class Dimension2(val x: Dimension, val y: Dimension) : FizzyType {

    operator fun plus(other: Dimension2) = Dimension2(x + other.x, y + other.y)

    operator fun minus(other: Dimension2) = Dimension2(x - other.x, y - other.y)

    operator fun times(d: Double) = Dimension2(x * d, y * d)

    operator fun div(d: Double) = Dimension2(x / d, y / d)

    /**
     * Scales each axis by the matching vector component; this is not a dot product.
     */
    operator fun times(v: Vector2) = Dimension2(x * v.x, y * v.y)

    operator fun div(d: Dimension) = Vector2(x / d, y / d)

    /**
     * Measured in x's units, with y converted first, so mixed units still give the true
     * hypotenuse.
     */
    fun length() = Dimension(hypot(x.value, y.inUnits(x.units)), x.units)

    /**
     * y is negated because it points down the page: (1mm, -1mm), up and to the right, gives 45
     * degrees.
     */
    fun angle() = Angle.radians(atan2(-y.inDefaultUnits, x.inDefaultUnits))

    /**
     * A zero-length offset divides zero by zero and gives NaN components.
     */
    fun normalise(): Vector2 {
        val length = length().inDefaultUnits
        return Vector2(x.inDefaultUnits / length, y.inDefaultUnits / length)
    }

    fun dot(v: Vector2) = x * v.x + y * v.y

    /**
     * A zero height gives infinity, or NaN when x is also zero.
     */
    fun aspectRatio() = x / y

    fun clamp(min: Dimension2, max: Dimension2) = Dimension2(x.clamp(min.x, max.x), y.clamp(min.y, max.y))

    override fun toFormula() = "(${x.toFormula()},${y.toFormula()})"

    companion object {
        val ZERO_mm = Dimension2(Dimension.ZERO_mm, Dimension.ZERO_mm)
    }
}
