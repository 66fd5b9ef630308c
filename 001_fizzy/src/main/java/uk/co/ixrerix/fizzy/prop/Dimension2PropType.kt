/*
 * Gives formulas the x, y and Length of a Dimension2, each read through a ConstantPropField on the
 * value; other names fall to PropType, which returns null.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Dimension2

class Dimension2PropType private constructor() : PropType<Dimension2>(Dimension2::class.java) {

    override fun findField(prop: Prop<Dimension2>, name: String) = when (name) {
        "x" -> ConstantPropField("Dimension2.x", prop) { it.value.x }
        "y" -> ConstantPropField("Dimension2.y", prop) { it.value.y }
        "Length" -> ConstantPropField("Dimension2.Length", prop) { it.value.length() }
        else -> super.findField(prop, name)
    }

    companion object {
        val instance = Dimension2PropType()
    }
}
