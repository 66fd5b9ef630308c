package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2

/**
 * Units whose size in mm is [factor] times the value of [scaleProp]; converted values are held in mm,
 * and follow changes of the scale.
 */
class DynamicUnits(name: String, val scaleProp: Prop<Double>, val factor: Double) : Units(name) {

    override val scale: Double
        get() = factor * scaleProp.value

    override fun conversion(a: Prop<*>): Prop<*> =
        PropCalculation2("DynamicUnits.$name", false, a, scaleProp) { v: Double, s: Double ->
            Dimension(v * factor * s, Units.mm)
        }
}
