package uk.co.ixrerix.fizzy.model.geometry

import uk.co.ixrerix.fizzy.collection.ListListenerLambda
import uk.co.ixrerix.fizzy.collection.MutableFList
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry

/**
 * A closed outline made of [parts], each joined to the one before it.
 */
class Geometry(val shape: ShapeWithGeometry) {

    val parts = MutableFList<AbstractGeometryPart>()

    // Held here, as list listeners are held weakly.
    private val partsListener = ListListenerLambda<AbstractGeometryPart> { _, part, _, added ->
        if (added) {
            part.geometry = this
            part.setContext(shape.context)
        } else if (part.geometry === this) {
            part.geometry = null
        }
        parts.forEach { it.prevPartChanged() }
        shape.changeListeners.fireChanged(shape)
    }

    init {
        parts.listeners.add(partsListener)
    }

    /**
     * Is [here] (local coordinates) inside the outline, i.e. does a ray from it cross the parts an odd number of times?
     */
    fun isInside(here: Dimension2) = parts.sumOf { it.crossCount(here) } % 2 == 1
}
