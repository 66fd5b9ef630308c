/*
 * A length with its units. Arithmetic converts the right operand into the left one's units, and
 * comparison works in default units, so lengths in different units can be mixed.
 */
package uk.co.ixrerix.fizzy.model

/**
 * A length of [value] [units].
 */
data class Dimension(val value: Double, val units: Units = Units.defaultUnits) : FizzyType, Comparable<Dimension> {

    val inDefaultUnits: Double
        get() = value * units.scale

    /**
     * Multiplies by the scale ratio: a value of 2 in units of scale 10 becomes 20 in units of
     * scale 1.
     */
    fun inUnits(u: Units) = value * (units.scale / u.scale)

    /** The result is in this dimension's units. */
    operator fun plus(other: Dimension) = Dimension(value + other.inUnits(units), units)

    operator fun minus(other: Dimension) = Dimension(value - other.inUnits(units), units)

    operator fun times(d: Double) = Dimension(value * d, units)

    operator fun div(d: Double) = Dimension(value / d, units)

    /**
     * The other length is converted into this one's units, and the Area takes those units.
     */
    operator fun times(other: Dimension) = Area(value * other.inUnits(units), units)

    operator fun times(v: Vector2) = Dimension2(this * v.x, this * v.y)

    /**
     * A plain number with no units, e.g. 2 when both lengths are equal and one is doubled.
     */
    operator fun div(other: Dimension) = value / other.inUnits(units)

    operator fun unaryMinus() = Dimension(-value, units)

    /**
     * Compares in default units, so two equal lengths in different units compare as 0, while the
     * data-class equals still tells them apart by their units.
     */
    override fun compareTo(other: Dimension) = inDefaultUnits.compareTo(other.inDefaultUnits)

    /**
     * Returns min or max itself, in its own units, rather than a copy in this length's units.
     */
    fun clamp(min: Dimension, max: Dimension) = if (this < min) min else if (this > max) max else this

    override fun toFormula() = "${formulaNumber(value)}${units.name}"

    companion object {
        val ZERO_mm = Dimension(0.0, Units.mm)
    }
}
