/*
 * Places a point at start plus the angle's unit vector scaled by length, so the point always lies
 * on a fixed ray from start. Dragging changes only length: the other inputs stay put, and point
 * recomputes from them. The min and max expressions bound only what dragTo writes. setContext
 * hands one context to the base class and all five expressions.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.prop.AngleExpression
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.prop.PropCalculation3

class LengthControlPoint(
        val start: Dimension2Expression = Dimension2Expression(),
        val angle: AngleExpression = AngleExpression(),
        val length: DimensionExpression = DimensionExpression())

    : ControlPoint(ControlPointType.LENGTH) {

    constructor(start: String, angle: String, length: String)
            : this(Dimension2Expression(start), AngleExpression(angle), DimensionExpression(length))

    /**
     * Derived from start, angle and length, so any change to length made by dragTo moves this
     * point along the ray.
     */
    override val point = PropCalculation3("LengthControlPoint.point", true, start, angle, length) { vStart, vAngle, vLength ->
        vStart + vAngle.unitVector() * vLength
    }

    val min = DimensionExpression("MIN_DIMENSION")
    val max = DimensionExpression("MAX_DIMENSION")

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        start.setContext(context)
        angle.setContext(context)
        length.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("Start", start, "A").addAliases("A")
        metaData.newCell("Angle", angle, "B")
        metaData.newCell("Length", length, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    /**
     *Project the new point onto the line of the angle. The resulting distance down the line
     *is then set as the [length] expression value, and clamped to the range [min]..[max].
     */
    override fun dragTo(draggedTo: Dimension2) {
        // Example: start (0mm,0mm), unit direction (1,0), dragged to (30mm,40mm): relative is
        // (30mm,40mm) and the dot product gives 30mm. The sideways 40mm is discarded.
        val relative = draggedTo - start.value
        val distanceDownLine = relative.dot(angle.value.unitVector())
        // A drag behind start gives a negative distance, which is kept unless min is above it.
        length.value = distanceDownLine.clamp(min.value, max.value)
    }

    override fun copy(link: Boolean) =
            LengthControlPoint(start.copy(link), angle.copy(link), length.copy(link)).also {
                // min and max are not constructor parameters, so the copy takes them afterwards,
                // with the same link flag as the other three expressions.
                it.min.copyFrom(min, link)
                it.max.copyFrom(max, link)
            }

}
