/*
 * Defines a control point that rides on another shape's outline, edited through a single along
 * fraction. point, tangent and normal each map along to one geometry part and a fraction within
 * it; point is converted from aroundShape's local coordinates into this point's own shape, while
 * tangent and normal are turned into page coordinates. Evaluating point attaches a change listener
 * to aroundShape, and each change bumps a counter that all three calculations depend on, so they
 * recompute when that outline moves. Dragging projects the pointer onto each part and keeps the
 * nearest hit, clamped to min and max.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.model.geometry.AbstractGeometryPart
import uk.co.ixrerix.fizzy.prop.DoubleExpression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation3
import uk.co.ixrerix.fizzy.prop.PropVariable
import uk.co.ixrerix.fizzy.prop.ShapeExpression
import uk.co.ixrerix.fizzy.util.ChangeListener
import uk.co.ixrerix.fizzy.util.ChangeType
import uk.co.ixrerix.fizzy.util.clamp
import kotlin.math.floor

/**
 * A control point on the outline of [aroundShape]'s geometry. [along] runs from 0 to 1 once around the
 * whole outline, each geometry part taking an equal share.
 */
class AroundControlPoint(

    val aroundShape: ShapeExpression = ShapeExpression(),

    val along: DoubleExpression = DoubleExpression(0.0)

) : ControlPoint(ControlPointType.AROUND) {

    constructor(aroundShape: String, along: String) : this(ShapeExpression(aroundShape), DoubleExpression(along))

    // Incremented whenever aroundShape changes, so that the point follows it.
    private val bodge = PropVariable(0)

    /**
     * Only this calculation calls setOldShape, so tangent and normal follow aroundShape's changes
     * only after point has been read at least once.
     */
    override val point: Prop<Dimension2> =
        PropCalculation3("AroundControlPoint.point", true, aroundShape, along, bodge) { vShape, vAlong, _ ->
            setOldShape(vShape)
            val (part, partAlong) = partAt(vShape, vAlong)
            otherToMine(vShape, part.pointAlong(partAlong))
        }

    /**
     * The direction of travel around the outline, in page coordinates.
     */
    val tangent: Prop<Angle> by lazy {
        PropCalculation3("AroundControlPoint.tangent", true, aroundShape, along, bodge) { vShape, vAlong, _ ->
            val (part, partAlong) = partAt(vShape, vAlong)
            vShape.localToPage(part.tangentAlong(partAlong))
        }
    }

    val normal: Prop<Angle> by lazy {
        PropCalculation3("AroundControlPoint.normal", true, aroundShape, along, bodge) { vShape, vAlong, _ ->
            val (part, partAlong) = partAt(vShape, vAlong)
            vShape.localToPage(part.normalAlong(partAlong))
        }
    }

    /**
     * These limits are applied only in dragTo; an along set directly by formula may lie outside
     * them.
     */
    val min = DoubleExpression("0.0")
    val max = DoubleExpression("1.0")

    /**
     * Any change of the watched shape bumps bodge, which marks point, tangent and normal dirty.
     */
    private val shapeListener = object : ChangeListener<Shape> {
        override fun changed(item: Shape, changeType: ChangeType, obj: Any?) {
            bodge.value++
        }
    }

    private var oldShape: Shape? = null

    /**
     * Shapes are compared by identity, so re-evaluating for the same shape does nothing; switching
     * moves the listener to the new shape and bumps bodge.
     */
    private fun setOldShape(v: Shape) {
        if (oldShape !== v) {
            oldShape?.changeListeners?.remove(shapeListener)
            oldShape = v
            v.changeListeners.add(shapeListener)
            bodge.value++
        }
    }

    private fun parts(shape: Shape): List<AbstractGeometryPart> {
        val parts = (shape as? ShapeWithGeometry)?.geometry?.parts
        // point, tangent, normal and dragTo all go through here, so each of them throws for a
        // shape that is not a ShapeWithGeometry or has no parts.
        if (parts.isNullOrEmpty()) throw RuntimeException("AroundControlPoint : Shape${shape.id} has no geometry")
        return parts
    }

    /**
     * The part holding [along] (wrapped into 0..1), and how far along that part it is.
     */
    private fun partAt(shape: Shape, along: Double): Pair<AbstractGeometryPart, Double> {
        val parts = parts(shape)
        // Subtracting floor(along) wraps any value into 0 up to 1, e.g. −0.25 becomes 0.75; with 4
        // parts, scaled is 3.0, giving index 3 at fraction 0.0. Along 1.0 wraps to 0.0, the start
        // of part 0. minOf stops rounding from reaching parts.size.
        val scaled = (along - floor(along)) * parts.size
        val index = minOf(scaled.toInt(), parts.size - 1)
        return Pair(parts[index], scaled - index)
    }

    /**
     * Goes by way of page coordinates; when this point has no shape, or lies on its own shape's
     * outline, the point is used unchanged.
     */
    private fun otherToMine(other: Shape, point: Dimension2): Dimension2 {
        val myShape = shape
        return if (myShape != null && myShape !== other) myShape.pageToLocal(other.localToPage(point)) else point
    }

    /**
     * The inverse of otherToMine, bringing the dragged point into aroundShape's local coordinates,
     * where its parts are defined.
     */
    private fun mineToOther(other: Shape, point: Dimension2): Dimension2 {
        val myShape = shape
        return if (myShape != null && myShape !== other) other.pageToLocal(myShape.localToPage(point)) else point
    }

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        aroundShape.setContext(context)
        along.setContext(context)
        min.setContext(context)
        max.setContext(context)
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("AroundShape", aroundShape, "A")
        metaData.newCell("Along", along, "Value")
        metaData.newCell("Min", min)
        metaData.newCell("Max", max)
    }

    /**
     * Along becomes that of the nearest point of the outline; when no part lies beside the dragged point,
     * that of the nearest corner.
     */
    override fun dragTo(draggedTo: Dimension2) {
        val other = aroundShape.value
        val parts = parts(other)
        val here = mineToOther(other, draggedTo)

        var result: Double? = null
        var bestDistance = Double.MAX_VALUE
        parts.forEachIndexed { index, part ->
            val pair = part.checkAlong(here)
            if (pair != null && pair.first < bestDistance) {
                bestDistance = pair.first
                // Turns a part's own fraction back into an overall along, e.g. halfway along part
                // 2 (counting from 0) of 4 gives (2 + 0.5) / 4 = 0.625.
                result = (index + pair.second) / parts.size
            }
        }
        // Corner i is the end point of part i, which lies at along (i + 1) / size, e.g. the end of
        // part 1 of 4 gives 0.5, and the last part's end gives 1.0.
        val corner = parts.indices.minBy { (parts[it].point.value - here).length().inDefaultUnits }
        along.value = (result ?: (corner + 1.0) / parts.size).clamp(min.value, max.value)
    }

    /**
     * min and max are copied separately because the constructor takes only aroundShape and along.
     */
    override fun copy(link: Boolean): AroundControlPoint = AroundControlPoint(
        aroundShape.copy(link),
        along.copy(link)
    ).also { copy ->
        copy.min.copyFrom(this.min, link)
        copy.max.copyFrom(this.max, link)
    }
}
