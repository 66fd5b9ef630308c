/*
 * Places a point inside the rectangle spanned by a and b, using a fractional position vector:
 * (0,0) lands on a and (1,1) lands on b. dragTo inverts this mapping one axis at a time and stores
 * the result in position. min and max clamp each fraction separately.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation3
import uk.co.ixrerix.fizzy.prop.Vector2Expression
import uk.co.ixrerix.fizzy.util.clamp

class WithinControlPoint(
        val position: Vector2Expression,
        val a: Dimension2Expression,
        val b: Dimension2Expression)

    : ControlPoint(ControlPointType.WITHIN) {

    /**
     * Example: a (0mm,0mm), b (100mm,50mm) and position (0.5,0.2) give (50mm,10mm). The operand
     * order a, b, position differs from the constructor's parameter order.
     */
    override val point: Prop<Dimension2> = PropCalculation3("WithinControlPoint.point", true, a, b, position) { va, vb, vPosition ->
        va + (vb - va) * vPosition
    }

    val min = Vector2Expression("MIN_VECTOR2")
    val max = Vector2Expression("MAX_VECTOR2")

    constructor(position: String, a: String = "(0mm,0mm)", b: String = "Size")
            : this(Vector2Expression(position), Dimension2Expression(a), Dimension2Expression(b))

    constructor(position: Vector2, a: Dimension2, b: Dimension2)
            : this(Vector2Expression(position), Dimension2Expression(a), Dimension2Expression(b))

    /**
     * Position (0,0) puts the point on a, which defaults to the origin.
     */
    constructor() : this("(0,0)")

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        position.setContext(context)
        a.setContext(context)
        b.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("A", a, "A")
        metaData.newCell("B", b, "B")
        metaData.newCell("Position", position, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    /**
     * Converts the dragged point into a position relative to the rectangle from [a] to [b],
     * clamping each axis to the range [min]..[max].
     */
    override fun dragTo(draggedTo: Dimension2) {
        val size = b.value - a.value
        val offset = draggedTo - a.value
        // Example: a (0mm,0mm), b (100mm,50mm), dragged to (25mm,60mm): x is 0.25. y is 1.2 before
        // it is clamped to max.y.
        val x = (offset.x / size.x).clamp(min.value.x, max.value.x)
        val y = (offset.y / size.y).clamp(min.value.y, max.value.y)

        position.value = Vector2(x, y)
    }

    /**
     * min and max are copied after construction, because the constructors build them from fixed
     * names.
     */
    override fun copy(link: Boolean) = WithinControlPoint(position.copy(link), a.copy(link), b.copy(link)).also {
        it.min.copyFrom(min, link)
        it.max.copyFrom(max, link)
    }

}
