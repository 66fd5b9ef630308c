package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.view.DrawContext

/**
 * Places a shape within its parent: the local point [locPin] sits at [pin] (parent coordinates),
 * turned by [rotation]. The matrices convert points between the coordinate systems.
 */
interface ShapeTransform : MetaDataAware {

    val pin: Prop<Dimension2>

    val locPin: Prop<Dimension2>

    val rotation: Prop<Angle>

    /**
     * The middle of the shape, in local coordinates.
     */
    fun center(): Dimension2

    val fromLocalToParent: Prop<Matrix33>

    val fromParentToLocal: Prop<Matrix33>

    val fromLocalToPage: Prop<Matrix33>

    val fromPageToLocal: Prop<Matrix33>

    fun addMetaData(metaData: MetaData)

    /**
     * Makes dc draw in the shape's local coordinates.
     */
    fun apply(dc: DrawContext)

    /**
     * True when this shape's position is given by a connection to [other].
     */
    fun isConnectedTo(other: Shape): Boolean
}
