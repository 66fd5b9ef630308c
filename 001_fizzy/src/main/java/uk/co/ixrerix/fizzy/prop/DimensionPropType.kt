package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Units

/**
 * A Dimension's fields are its value in each fixed unit, e.g. (1inch).mm is 25.4.
 */
class DimensionPropType private constructor() : PropType<Dimension>(Dimension::class.java) {

    override fun findField(prop: Prop<Dimension>, name: String): Prop<*>? {
        val units = with(Units) { listOf(mm, cm, m, km, inch, ft, yard) }.firstOrNull { it.name == name }
            ?: return super.findField(prop, name)
        return ConstantPropField("Dimension.$name", prop) { it.value.inUnits(units) }
    }

    companion object {
        val instance = DimensionPropType()
    }
}
