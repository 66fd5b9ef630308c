package uk.co.ixrerix.fizzy.model

import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.cos
import kotlin.math.sin

/**
 * Measured anticlockwise as seen on the page, whose y axis points down: 90 degrees points up the page.
 */
data class Angle(val radians: Double) : FizzyType {

    val degrees: Double
        get() = Math.toDegrees(radians)

    operator fun plus(other: Angle) = Angle(radians + other.radians)

    operator fun minus(other: Angle) = Angle(radians - other.radians)

    operator fun times(d: Double) = Angle(radians * d)

    operator fun div(d: Double) = Angle(radians / d)

    operator fun unaryMinus() = Angle(-radians)

    fun unitVector() = Vector2(cos(radians), -sin(radians))

    /**
     * The direction of travel anticlockwise around a circle at this angle, i.e. the unit vector of this angle + 90°.
     */
    fun normalUnitVector() = Vector2(-sin(radians), -cos(radians))

    fun zeroToTau() = Angle(radians0ToTau(radians))

    /**
     * Uses the fewest digits of degrees which read back to the same radians, so 30° is "30.0deg";
     * radians when no degrees value reads back exactly.
     */
    override fun toFormula(): String {
        val d = (1..17).map { BigDecimal(degrees).round(MathContext(it)).toDouble() }
            .firstOrNull { Math.toRadians(it) == radians } ?: return "${formulaNumber(radians)}rad"
        return "${formulaNumber(d)}deg"
    }

    companion object {
        const val TAU = Math.PI * 2

        val ZERO = Angle(0.0)

        fun degrees(d: Double) = Angle(Math.toRadians(d))

        fun radians(r: Double) = Angle(r)

        fun radians0ToTau(r: Double): Double {
            val result = r % TAU
            return if (result < 0) result + TAU else result
        }

        /**
         * Is [angle] within the anticlockwise range [from]..[to] (all radians), modulo 2π?
         */
        fun isRadiansWithin(angle: Double, from: Double, to: Double) = radians0ToTau(angle - from) <= to - from
    }
}
