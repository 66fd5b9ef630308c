/*
 * Resolves the Point, Name and Visible fields a formula reads on any control point into PropFields
 * over that point's own cells; any other name goes to the superclass, where PropType returns null.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.controlpoint.ControlPoint

/**
 * The fields every control point offers; subclasses add those of their kind.
 */
open class ControlPointPropType<T : ControlPoint> protected constructor(klass: Class<T>) : PropType<T>(klass) {

    override fun findField(prop: Prop<T>, name: String): Prop<*>? = when (name) {
        "Point" -> PropField("ControlPoint.Point", prop) { it.value.point }
        "Name" -> PropField("ControlPoint.Name", prop) { it.value.name }
        "Visible" -> PropField("ControlPoint.Visible", prop) { it.value.visible }
        else -> super.findField(prop, name)
    }

    companion object {
        val instance = ControlPointPropType(ControlPoint::class.java)
    }
}
