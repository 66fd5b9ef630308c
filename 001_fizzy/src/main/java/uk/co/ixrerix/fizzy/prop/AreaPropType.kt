/*
 * Exposes Area values to name-based property lookup: one shared instance maps field and method
 * names to wrappers that read the wrapped Area, and passes any other name to PropType.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Area
import uk.co.ixrerix.fizzy.model.Units

class AreaPropType private constructor() : PropType<Area>(Area::class.java) {

    companion object {
        val instance = AreaPropType()
    }

    /**
     * The m, cm, km and mm fields read straight off the Area as ConstantPropField entries, so a
     * name outside these four falls through to PropType.
     */
    override fun findField(prop: Prop<Area>, name: String) = when (name) {
        "m" -> ConstantPropField("Area.m", prop) { p -> p.value.m }
        "cm" -> ConstantPropField("Area.cm", prop) { p -> p.value.cm }
        "km" -> ConstantPropField("Area.km", prop) { p -> p.value.km }
        "mm" -> ConstantPropField("Area.mm", prop) { p -> p.value.mm }
        else -> super.findField(prop, name)
    }

    /**
     * toUnits wraps the converted number in a new Area tagged with the target units, while inUnits
     * returns only the bare number; toString gives the formula text, not format output.
     */
    override fun findMethod(prop: Prop<Area>, name: String) = when (name) {
        "toString" -> PropMethod0("Area.toString", prop) { prop.value.toFormula() }
        "format" -> PropMethod1("Area.format", prop, String::class.java) { format -> prop.value.format(format) }
        "toUnits" -> PropMethod1("Area.toUnits", prop, Units::class.java) { units -> Area(prop.value.inUnits(units), units) }
        "units" -> PropMethod0("Area.units", prop) { prop.value.units }
        "inUnits" -> PropMethod1("Area.inUnits", prop, Units::class.java) { units -> prop.value.inUnits(units) }
        else -> super.findMethod(prop, name)
    }
}
