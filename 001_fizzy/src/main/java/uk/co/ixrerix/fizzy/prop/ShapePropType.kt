/*
 * Maps a name after '.' on a shape to what a formula reads: This gives the shape prop itself, the
 * other fields wrap the shape's cells or transform parts in PropFields, and methods are new
 * PropMethod objects whose arguments are set afterwards. The coordinate conversions and the
 * ControlPoint and Scratch lookups all take the shape prop and listen to it. Names not matched
 * here go to the superclass, and in PropType to null.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.methods.FindListItemDataMethod
import uk.co.ixrerix.fizzy.prop.methods.FindListItemMethod
import uk.co.ixrerix.fizzy.prop.methods.LocalToPage
import uk.co.ixrerix.fizzy.prop.methods.LocalToParent
import uk.co.ixrerix.fizzy.prop.methods.PageToLocal
import uk.co.ixrerix.fizzy.prop.methods.ParentToLocal

/**
 * The cells and methods that every kind of shape offers to formulas.
 */
abstract class ShapePropType<T : Shape>(klass: Class<T>) : PropType<T>(klass) {

    /**
     * Each lookup builds a new PropField, so two reads of Size give two distinct props over the
     * same cell, while This returns prop itself rather than a new prop.
     */
    override fun findField(prop: Prop<T>, name: String): Prop<*>? = when (name) {
        "This" -> prop
        "Size" -> PropField("Shape.Size", prop) { it.value.size }
        "Pin" -> PropField("Shape.Pin", prop) { it.value.transform.pin }
        "LocPin" -> PropField("Shape.LocPin", prop) { it.value.transform.locPin }
        "Rotation" -> PropField("Shape.Rotation", prop) { it.value.transform.rotation }
        "LineWidth" -> PropField("Shape.LineWidth", prop) { it.value.lineWidth }
        "StrokeColor" -> PropField("Shape.StrokeColor", prop) { it.value.strokeColor }
        "FillColor" -> PropField("Shape.FillColor", prop) { it.value.fillColor }
        "ThemeClass" -> PropField("Shape.ThemeClass", prop) { it.value.themeClass }
        else -> super.findField(prop, name)
    }

    /**
     * The coordinate conversions take a Dimension2; ControlPoint and Scratch take a name.
     */
    override fun findMethod(prop: Prop<T>, name: String): PropMethod<*, *>? = when (name) {
        "localToPage" -> LocalToPage(prop)
        "pageToLocal" -> PageToLocal(prop)
        "localToParent" -> LocalToParent(prop)
        "parentToLocal" -> ParentToLocal(prop)
        "ControlPoint" -> FindListItemMethod(prop, "ControlPoints") { it.controlPoints }
        "Scratch" -> FindListItemDataMethod(prop, "Scratches") { it.scratches }
        else -> super.findMethod(prop, name)
    }
}
