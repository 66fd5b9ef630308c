package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.PropVariable

/**
 * A point (in its shape's local coordinates) onto which other shapes' pins snap when moved.
 */
class SnapPoint(name: String, val point: Dimension2Expression) : Named {

    override val name = PropVariable(name)

    constructor(name: String, formula: String) : this(name, Dimension2Expression(formula))

    fun copy(link: Boolean) = SnapPoint(name.value, point.copy(link))
}
