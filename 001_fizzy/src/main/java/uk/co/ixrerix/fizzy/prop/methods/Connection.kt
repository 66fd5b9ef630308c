package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.Prop

/**
 * A point given by its place on another shape.
 */
interface Connection {

    fun connectedTo(): Shape

    /**
     * The direction, in page coordinates, from the middle of [connectedTo] to the point.
     */
    val angle: Prop<Angle>
}
