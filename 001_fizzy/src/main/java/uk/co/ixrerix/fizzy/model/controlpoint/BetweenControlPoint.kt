/*
 * Defines a control point that always lies on the straight line between two expression-driven
 * positions, at the fraction given by along. Dragging projects the pointer onto that line and
 * writes the resulting fraction back into along, clamped between min and max. The point property
 * is recalculated from start, end and along, while min and max only affect dragging.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.DoubleExpression
import uk.co.ixrerix.fizzy.prop.PropCalculation3
import uk.co.ixrerix.fizzy.util.clamp

/**
 * A control point on the line from [start] to [end], positioned at the fraction [along] of that line.
 */
class BetweenControlPoint(val start: Dimension2Expression = Dimension2Expression(Dimension2.ZERO_mm),
                          val end: Dimension2Expression = Dimension2Expression(Dimension2.ZERO_mm),
                          val along: DoubleExpression = DoubleExpression(0.5))
    : ControlPoint(ControlPointType.BETWEEN) {

    /**
     * Linear interpolation: for start (0,0), end (10,0) and along 0.5, the point is (5,0). Values
     * of along outside 0..1 place the point beyond either end.
     */
    override val point = PropCalculation3("BetweenControlPoint.point", true, start, end, along) { start, end, along ->
        start + (end - start) * along
    }

    /**
     * Lower and upper bounds applied only when dragging; along itself may be set to any value.
     */
    val min = DoubleExpression("MIN_DOUBLE")
    val max = DoubleExpression("MAX_DOUBLE")

    constructor(start: String, end: String, along: String) : this(Dimension2Expression(start), Dimension2Expression(end), DoubleExpression(along))

    /**
     * Each owned expression needs the context before it can evaluate, including min and max, which
     * are not constructor parameters.
     */
    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        start.setContext(context)
        end.setContext(context)
        along.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        // The A and B aliases let Start and End also be referred to by those shorter names.
        metaData.newCell("Start", start, "A").addAliases("A")
        metaData.newCell("End", end, "B").addAliases("B")
        metaData.newCell("Along", along, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    override fun dragTo(draggedTo: Dimension2) {
        // Project the dragged position onto the line, as a fraction of the line's length.
        val line = end.value - start.value
        // Dividing by the line's length before the dot product with the unit direction gives a
        // fraction of the line, not a distance. For start (0,0), end (10,0) and a drag to (4,3),
        // relative is (0.4,0.3) and the dot product is 0.4.
        val relative = (draggedTo - start.value) / line.length()
        along.value = clamp(relative.dot(line.normalise()), min.value, max.value)
    }

    override fun copy(link: Boolean): BetweenControlPoint {
        // The constructor does not take min and max, so they are copied onto the new instance
        // afterwards, honouring the same link flag.
        return BetweenControlPoint(start.copy(link), end.copy(link), along.copy(link)).apply {
            min.copyFrom(this@BetweenControlPoint.min, link)
            max.copyFrom(this@BetweenControlPoint.max, link)
        }
    }

}
