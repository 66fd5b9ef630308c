/*
 * Defines a draggable control point on a circle around a center, which edits an angle. point is
 * recalculated from center, radius and angle whenever one of them changes; dragTo works backwards
 * from the pointer to a new angle, limited by min and max. setContext has to reach all five
 * expressions so they evaluate in the shape's context. copy carries min and max over separately
 * because the constructor does not take them.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.prop.AngleExpression
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.prop.PropCalculation3

/**
 * A control point [radius] away from [center], in the direction [angle]. Dragging it turns the angle.
 */
class AngleControlPoint(
        val center: Dimension2Expression = Dimension2Expression(),
        val radius: DimensionExpression = DimensionExpression(),
        val angle: AngleExpression = AngleExpression())

    : ControlPoint(ControlPointType.ANGLE) {

    constructor(center: String, radius: String, angle: String)
            : this(Dimension2Expression(center), DimensionExpression(radius), AngleExpression(angle))

    override val point = PropCalculation3("AngleControlPoint.point", true, center, radius, angle) { vCenter, vRadius, vAngle ->
        vCenter + vAngle.unitVector() * vRadius
    }

    /**
     * A drag gives an angle from min up to (but not including) min + 360 degrees, kept at most max.
     */
    val min = AngleExpression(Angle.ZERO)
    val max = AngleExpression(Angle.degrees(360.0))

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        center.setContext(context)
        radius.setContext(context)
        angle.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("Center", center, "A")
        metaData.newCell("Radius", radius, "B")
        metaData.newCell("Angle", angle, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    override fun dragTo(draggedTo: Dimension2) {
        val low = min.value.radians
        val high = max.value.radians
        // Subtracting min before zeroToTau puts the result in min up to min + 360 degrees, e.g.
        // min 90°, pointer at 30°: 30 − 90 wraps to 300°, plus 90° gives 390°.
        var radians = ((draggedTo - center.value).angle() - min.value).zeroToTau().radians + low
        if (radians > high) {
            // Beyond max: to whichever limit is nearer, going round the circle.
            radians = if (radians - high < low + Angle.TAU - radians) high else low
        }
        // point depends on angle, so the control point moves to follow the new value.
        angle.value = Angle.radians(radians)
    }

    override fun copy(link: Boolean) =
            AngleControlPoint(center.copy(link), radius.copy(link), angle.copy(link)).also {
                it.min.copyFrom(min, link)
                it.max.copyFrom(max, link)
            }
}
