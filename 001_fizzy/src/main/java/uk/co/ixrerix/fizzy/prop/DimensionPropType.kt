package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.allFixedUnits

/**
 * A Dimension's fields are its value in each fixed unit, e.g. (1inch).mm is 25.4.
 */
class DimensionPropType private constructor() : PropType<Dimension>(Dimension::class.java) {

    override fun findField(prop: Prop<Dimension>, name: String): Prop<*>? {
        val units = allFixedUnits.firstOrNull { it.name == name }
            ?: return super.findField(prop, name)
        return ConstantPropField("Dimension.$name", prop) { it.value.inUnits(units) }
    }

    companion object {
        val instance = DimensionPropType()
    }
}
