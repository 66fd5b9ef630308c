/*
 * A pair of unitless doubles with component-wise arithmetic; times(Vector2) multiplies component
 * by component rather than taking a dot product, which dot gives.
 */
package uk.co.ixrerix.fizzy.model

import kotlin.math.atan2

data class Vector2(val x: Double, val y: Double) : FizzyType {

    operator fun plus(other: Vector2) = Vector2(x + other.x, y + other.y)

    operator fun minus(other: Vector2) = Vector2(x - other.x, y - other.y)

    operator fun times(d: Double) = Vector2(x * d, y * d)

    operator fun times(other: Vector2) = Vector2(x * other.x, y * other.y)

    operator fun times(d: Dimension) = d * this

    fun dot(other: Vector2) = x * other.x + y * other.y

    /** y points down the page, see [Dimension2.angle]. */
    fun angle() = Angle.radians(atan2(-y, x))

    override fun toFormula() = "(${formulaNumber(x)},${formulaNumber(y)})"

    companion object {
        val ZERO = Vector2(0.0, 0.0)
    }
}
