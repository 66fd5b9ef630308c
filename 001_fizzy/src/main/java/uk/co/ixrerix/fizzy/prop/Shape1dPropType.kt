/*
 * Exposes a Shape1d to the property system by turning names into fields and methods. findField and
 * findMethod match a name, build a PropField or PropMethod bound to the given Prop, and pass any
 * other name to the ShapeWithGeometryPropType parent.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.prop.methods.ConnectToShape

class Shape1dPropType private constructor() : ShapeWithGeometryPropType<Shape1d>( Shape1d::class.java ) {

    /**
     * Each lambda reads the Shape1d only when it is invoked, not when the lookup happens.
     */
    override fun findField(prop: Prop<Shape1d>, name: String) = when (name) {
        "Start" -> PropField("Shape.Start", prop) { prop.value.start }
        "End" -> PropField("Shape.End", prop) { prop.value.end }
        "Length" -> PropField("Shape.Length", prop) { prop.value.length }
        "StartAngle" -> PropField("Shape.StartAngle", prop) { prop.value.startAngle }
        "EndAngle" -> PropField("Shape.EndAngle", prop) { prop.value.endAngle }

        "ExtraEndAngle" -> PropField("Shape.ExtraEndAngle", prop) { it.value.extraEndAngle }
        "ExtraStartAngle" -> PropField("Shape.ExtraStartAngle", prop) { it.value.extraStartAngle }

        "StartMargin" -> PropField("Shape.StartMargin", prop) { it.value.startMargin }
        "EndMargin" -> PropField("Shape.EndMargin", prop) { it.value.endMargin }

        "IsStartConnected" -> PropField("Shape.IsStartConnected", prop) { it.value.isStartConnected }
        "IsEndConnected" -> PropField("Shape.IsEndConnected", prop) { it.value.isEndConnected }

        "StartShape" -> PropField("Shape.StartConnection", prop) { it.value.startConnectedShape }
        "EndShape" -> PropField("Shape.EndConnection", prop) { it.value.endConnectedShape }

        "SmartStart" -> PropField("Shape.SmartStart", prop) { it.value.smartStart }
        "SmartEnd" -> PropField("Shape.SmartEnd", prop) { it.value.smartEnd }

        else -> super.findField(prop, name)
    }


    override fun findMethod(prop: Prop<Shape1d>, name: String): PropMethod<*, *>? {
        return when (name) {
            "connectToShape" -> ConnectToShape(prop)
            else -> super.findMethod(prop, name)
        }
    }

    companion object {
        /**
         * The constructor is private, so this is the only instance; callers use it instead of
         * constructing one.
         */
        val instance = Shape1dPropType()
    }
}
