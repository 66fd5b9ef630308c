package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.collection.MutableFList

/**
 * Holds shapes: a [Page], or a [Shape] holding its child shapes.
 */
interface ShapeParent {

    fun document(): Document

    fun localToPage(point: Dimension2): Dimension2

    fun pageToLocal(point: Dimension2): Dimension2

    val children: MutableFList<Shape>
}
