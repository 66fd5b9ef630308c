/*
 * An area value that converts between units by squaring their scale ratio, and writes itself as
 * formula text.
 */
package uk.co.ixrerix.fizzy.model

/**
 * An area of [value] square [units].
 */
data class Area(val value: Double, val units: Units = Units.defaultUnits) : FizzyType {

    fun inUnits(u: Units): Double {
        // The ratio is squared because area grows with both sides: a ratio of 2 multiplies the
        // value by 4.
        val ratio = units.scale / u.scale
        return value * ratio * ratio
    }

    val mm get() = inUnits(Units.mm)
    val cm get() = inUnits(Units.cm)
    val m get() = inUnits(Units.m)
    val km get() = inUnits(Units.km)

    /**
     * The divisor is converted into this area's units, so the resulting length is in those units.
     */
    operator fun div(d: Dimension) = Dimension(value / d.inUnits(units), units)

    fun format(format: String) = String.format(format, value)

    /**
     * Written as a length times one unit, e.g. a value of 6 in units named cm gives 6.0cm*1cm.
     */
    override fun toFormula() = "${formulaNumber(value)}${units.name}*1${units.name}"
}
