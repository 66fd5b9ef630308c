/*
 * Resolves field names of an along control point to props, through one shared instance.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.controlpoint.AlongControlPoint

class AlongControlPointPropType private constructor() :
        ControlPointPropType<AlongControlPoint>(AlongControlPoint::class.java) {

    /**
     * Known names map to props that read from the given prop, Normal and Tangent as dependencies
     * and the rest as fields; any other name defers to the superclass lookup.
     */
    override fun findField(prop: Prop<AlongControlPoint>, name: String): Prop<*>? {
        // Builds a new prop on each call.
        return when (name) {
            "Normal" -> PropDependency1("AlongControlPoint.Normal", prop) { prop.value.normal }
            "Max" -> PropField("AlongControlPoint.Max", prop) { it.value.max }
            "Min" -> PropField("AlongControlPoint.Min", prop) { it.value.min }
            "Part" -> PropField("AlongControlPoint.Part", prop) { it.value.part }
            "Along" -> PropField("AlongControlPoint.Along", prop) { it.value.along }
            "Tangent" -> PropDependency1("AlongControlPoint.Tangent", prop) { prop.value.tangent }
            else -> super.findField(prop, name)
        }
    }

    companion object {
        /**
         * The private constructor leaves this the only instance.
         */
        val instance = AlongControlPointPropType()
    }

}
