/*
 * Gives formulas the x and y of a Vector2 through ConstantPropFields; other names fall to
 * PropType, which returns null.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Vector2

class Vector2PropType private constructor() : PropType<Vector2>(Vector2::class.java) {

    override fun findField(prop: Prop<Vector2>, name: String) = when (name) {
        "x" -> ConstantPropField("Vector2.x", prop) { it.value.x }
        "y" -> ConstantPropField("Vector2.y", prop) { it.value.y }
        else -> super.findField(prop, name)
    }

    companion object {
        val instance = Vector2PropType()
    }
}
