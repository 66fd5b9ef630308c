package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.PropCalculation2

/**
 * A control point that has a delta value relative to an anchor point. The
 * anchor point can be any expression.
 */
class StandardControlPoint(

    val relativeTo: Dimension2Expression,
    val delta: Dimension2Expression

) : ControlPoint(ControlPointType.STANDARD) {

    /**
     * The point is the anchor plus the delta. A drag inside the limits therefore lands exactly
     * under the cursor.
     */
    override val point = PropCalculation2("StandardControlPoint.point", true, relativeTo, delta) { vRel, vDelta ->
        vRel + vDelta
    }

    /**
     * The delta shouldn't be allowed to drag too far. [min] and [max] limit
     * how far it can go when [dragTo] is used.
     */
    val min = Dimension2Expression("MIN_DIMENSION2")
    val max = Dimension2Expression("MAX_DIMENSION2")

    /**
     * The default delta of (0mm,0mm) places the point on its anchor.
     */
    constructor(relativeTo: String, delta: String = "(0mm,0mm)") : this(
            Dimension2Expression(relativeTo),
            Dimension2Expression(delta))

    constructor(relativeTo: Dimension2 = Dimension2.ZERO_mm, delta: Dimension2 = Dimension2.ZERO_mm) : this(
            Dimension2Expression(relativeTo),
            Dimension2Expression(delta))

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        relativeTo.setContext(context)
        delta.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("RelativeTo", relativeTo, "A")
        metaData.newCell("Delta", delta, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    /**
     * Clamp to min/max, then assign to the expression.
     */
    override fun dragTo(draggedTo: Dimension2) {
        // If relativeTo is (10mm,5mm) and the drag ends at (14mm,2mm), the delta becomes
        // (4mm,-3mm) before clamping. Only the delta changes; the anchor expression is left as it
        // is.
        delta.value = (draggedTo - relativeTo.value).clamp(min.value, max.value)
    }

    /**
     * min and max are copied separately because the constructor does not take them.
     */
    override fun copy(link: Boolean) = StandardControlPoint(
            relativeTo.copy(link),
            delta.copy(link)).also {
        it.min.copyFrom(min, link)
        it.max.copyFrom(max, link)
    }

}
