/*
 * Resolves named fields on shapes that carry geometry, passing any name not matched here to the
 * parent shape type's lookup.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.ShapeWithGeometry

abstract class ShapeWithGeometryPropType<T : ShapeWithGeometry> protected constructor(klass: Class<T>) : ShapePropType<T>(klass) {

    override fun findField(prop: Prop<T>, name: String): Prop<*>? {
        // "Geometry" and "Geometry1" both wrap the same geometry value directly; the other names
        // build PropField entries labelled "Shape.*", whose lambdas read prop.value only when
        // invoked.
        return when (name) {
            "Geometry" -> PropValue(prop.value.geometry)
            "Geometry1" -> PropValue(prop.value.geometry)
            "CornerRadius" -> PropField("Shape.CornerRadius", prop) { prop.value.cornerRadius }
            "StrokeJoin" -> PropField("Shape.StrokeJoin", prop) { prop.value.strokeJoin }
            "StrokeCap" -> PropField("Shape.StrokeCap", prop) { prop.value.strokeCap }
            "ConnectAround" -> PropField("Shape.ConnectAround", prop) { prop.value.connectAround }
            else -> super.findField(prop, name)
        }
    }

}
