package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.DoubleExpression
import uk.co.ixrerix.fizzy.prop.GeometryPartExpression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation3
import uk.co.ixrerix.fizzy.prop.PropVariable
import uk.co.ixrerix.fizzy.util.ChangeListener
import uk.co.ixrerix.fizzy.util.ChangeType
import uk.co.ixrerix.fizzy.util.clamp

/**
 * A ControlPoint that is bound to a GeometryPart, and an "along" value.
 * A useful control point which gives a point along a wavy line, so that other points and parts can be joined
 * to that point.
 */
class AlongControlPoint(

    val part: GeometryPartExpression = GeometryPartExpression(),

    val along: DoubleExpression = DoubleExpression(0.5)

) : ControlPoint(ControlPointType.ALONG) {

    // Incremented whenever the geometry's shape changes, forcing the dependent props to be recalculated.
    private val bodge = PropVariable(0)

    override val point: Prop<Dimension2> =
        PropCalculation3("AlongControlPoint.point", true, part, along, bodge) { vPart, vAlong, _ ->
            setOldShape(part.value.geometry?.shape)
            // The shape is rebound before conversion, so the listener follows whichever geometry
            // the part expression currently selects.
            otherToMine(vPart.pointAlong(vAlong))
        }

    /**
     * Lazy, so the calculation is only built when first used.
     */
    val tangent: Prop<Angle> by lazy {
        PropCalculation3("AlongControlPoint.tangent", true, part, along, bodge) { vPart, vAlong, _ ->
            // We don't need to bind the shape here, because the "point" prop, will have done that for us.
            val angle = vPart.tangentAlong(vAlong)
            // Turns the local angle into a page angle. Without a shape, the raw angle is returned.
            vPart.geometry?.shape?.localToPage(angle) ?: angle
        }
    }

    val normal: Prop<Angle> by lazy {
        PropCalculation3("AlongControlPoint.normal", true, part, along, bodge) { vPart, vAlong, _ ->
            // We don't need to bind the shape here, because the "point" prop, will have done that for us.
            val angle = vPart.normalAlong(vAlong)
            vPart.geometry?.shape?.localToPage(angle) ?: angle
        }
    }

    val min = DoubleExpression("0.0")
    val max = DoubleExpression("1.0")

    constructor(part: String, along: String) : this(GeometryPartExpression(part), DoubleExpression(along))

    private var shapeListener = object : ChangeListener<Shape> {
        override fun changed(item: Shape, changeType: ChangeType, obj: Any?) {
            bodge.value++
        }
    }

    private var oldShape: Shape? = null

    /**
     * Moves the listener from the previous shape to the current one, so only the shape owning the
     * bound geometry bumps bodge. Bumping here also forces tangent and normal to recalculate after
     * a rebind.
     */
    private fun setOldShape(v: Shape?) {
        if (oldShape != v) {
            oldShape?.changeListeners?.remove(shapeListener)
            oldShape = v
            v?.changeListeners?.add(shapeListener)
            bodge.value++
        }
    }

    private fun otherToMine(point: Dimension2): Dimension2 {
        val gShape = part.value.geometry?.shape
        val myShape = shape

        // Map from the geometry's shape coordinates, to our shape's coordinates
        return if (myShape != null && gShape != null && gShape !== shape) {
            // Goes through page coordinates, so the point lands correctly when the geometry
            // belongs to another shape. Unchanged when either shape is missing or both are the
            // same.
            myShape.pageToLocal(gShape.localToPage(point))

        } else {
            point
        }
    }

    private fun mineToOther(point: Dimension2): Dimension2 {
        val gShape = part.value.geometry?.shape
        val myShape = shape

        // Map from our shape's coordinates to the geometry's shape coordinates.
        return if (myShape != null && gShape != null && gShape !== myShape) {
            gShape.pageToLocal(myShape.localToPage(point))
        } else {
            point
        }
    }

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        part.setContext(context)
        along.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("Part", part, "A")
        metaData.newCell("Along", along, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    override fun dragTo(draggedTo: Dimension2) {

        val gPart = part.value
        val prevPart = gPart.prevPart

        // Straight distance from the previous part's point to this part's point, used to scale the
        // distance returned by checkAlong.
        val length = (gPart.point.value - prevPart.point.value).length().inDefaultUnits

        val draggedToOther = mineToOther(draggedTo)
        val pair = part.value.checkAlong(draggedToOther)
        val result = if (pair != null && pair.first / length < 0.25) {
            // OK, we've found an "along" that's within 25% of the part's length from the drag point
            pair.second
        } else {
            val distFrom = draggedToOther - gPart.point.value
            val distTo = draggedToOther - prevPart.point.value
            // With no close match, snaps to the nearer end: 1.0 near this part's point, 0.0 near
            // the previous part's point.
            if (distFrom.length() < distTo.length()) 1.0 else 0.0
        }
        // Limited to the range from min to max, 0.0 to 1.0 by default; with max at 0.8, a result
        // of 1.0 becomes 0.8.
        along.value = result.clamp(min.value, max.value)
    }

    override fun copy(link: Boolean): AlongControlPoint = AlongControlPoint(
        part.copy(link),
        along.copy(link)
    ).also { copy ->
        copy.min.copyFrom(this.min, link)
        copy.max.copyFrom(this.max, link)
    }


}
