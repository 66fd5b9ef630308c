package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation1

class FixedUnits(name: String, override val scale: Double) : Units(name) {

    @Suppress("UNCHECKED_CAST")
    override fun conversion(a: Prop<*>): Prop<*> =
        PropCalculation1("FixedUnits.$name", false, a as Prop<Double>) { v: Double -> Dimension(v, this) }
}

/**
 * Every fixed unit: the units a number may be followed by in a formula, and the fields of a Dimension.
 */
val allFixedUnits = with(Units) { listOf(mm, cm, m, km, inch, ft, yard) }
