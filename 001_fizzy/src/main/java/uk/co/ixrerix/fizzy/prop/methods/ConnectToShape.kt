package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Matrix33
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation1
import uk.co.ixrerix.fizzy.prop.PropValue

/**
 * A line's method connectToShape(shape, point): the point (in the shape's local coordinates) given in the
 * line's parent coordinates, so that an end whose formula it is follows the shape wherever it moves.
 */
class ConnectToShape(prop: Prop<Shape1d>)
    : TypedMethod2<Shape1d, Shape, Dimension2, Dimension2>("connectToShape", prop, Shape::class.java, Dimension2::class.java), Connection {

    private var target: Shape? = null
    private var targetPoint = Dimension2.ZERO_mm

    // The matrices this value was calculated with; a change of either means the target or the line's parent moved.
    private val conversions = mutableListOf<Prop<Matrix33>>()

    override fun eval(a: Shape, b: Dimension2): Dimension2 {
        target = a
        targetPoint = b
        val line = prop.value
        val newConversions = listOfNotNull(a.transform.fromLocalToPage, (line.parent as? Shape)?.transform?.fromPageToLocal)
        if (newConversions != conversions) {
            conversions.forEach { it.removeListener(this) }
            conversions.clear()
            conversions.addAll(newConversions)
            conversions.forEach { it.addListener(this) }
        }
        return line.parent.pageToLocal(a.localToPage(b))
    }

    override fun connectedTo(): Shape {
        value
        return target!!
    }

    override val angle: Prop<Angle> by lazy {
        // This listener only serves the angle, so it does not keep this method needed.
        PropCalculation1("ConnectToShape.angle", false, this) { _: Dimension2 ->
            val shape = connectedTo()
            (shape.localToPage(targetPoint) - shape.localToPage(shape.transform.center())).angle()
        }.also { selfDependants(1) }
    }

    /**
     * The connected end (in the line's local coordinates) moved back along the line, towards its other end, by
     * the margin of that end. When the target's ConnectAround is true, it is moved back from where the line
     * enters the target's outline instead.
     */
    fun smartPosition(): Prop<Dimension2> {
        val line = prop.value
        val shape = connectedTo()
        val isStart = line.start.calculatedProperty() === this
        val margin = if (isStart) line.startMargin.value else line.endMargin.value
        val other = line.parent.localToPage(if (isStart) line.end.value else line.start.value)
        var point = shape.localToPage(targetPoint)
        if (shape is ShapeWithGeometry && shape.connectAround.value) {
            point = outlineCrossing(shape, other, point)
        }
        if ((other - point).length().inDefaultUnits > 0.0) {
            point += (other - point).normalise() * margin
        }
        return PropValue(line.pageToLocal(point))
    }

    /**
     * Where the line from [from] to [to] (page coordinates) first enters [shape]; [to] when from is inside or it never enters.
     */
    private fun outlineCrossing(shape: ShapeWithGeometry, from: Dimension2, to: Dimension2): Dimension2 {
        fun at(t: Double) = from + (to - from) * t
        fun inside(t: Double) = shape.geometry.isInside(shape.pageToLocal(at(t)))
        val steps = 50
        val first = (0..steps).firstOrNull { inside(it.toDouble() / steps) }
        if (first == null || first == 0) return to
        // The outline lies between the last step outside and the first inside: halve that interval.
        var outside = (first - 1).toDouble() / steps
        var within = first.toDouble() / steps
        repeat(30) {
            val mid = (outside + within) / 2
            if (inside(mid)) within = mid else outside = mid
        }
        return at(within)
    }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        conversions.forEach { it.removeListener(this) }
    }
}
