package uk.co.ixrerix.fizzy.model.geometry

import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.view.DrawContext
import kotlin.math.hypot

/**
 * A straight line from the previous part's point to [point].
 */
class LineTo(point: Dimension2Expression) : AbstractGeometryPart(point) {

    constructor(pointFormula: String) : this(Dimension2Expression(pointFormula))
    constructor(point: Dimension2) : this(point.toFormula())
    constructor() : this(Dimension2.ZERO_mm)

    override fun draw(dc: DrawContext) {
        dc.lineTo(point.value)
    }

    override fun pointAlong(along: Double) = prevPoint.value + (point.value - prevPoint.value) * along

    override fun tangentAlong(along: Double) = (point.value - prevPoint.value).angle()

    override fun crossCount(here: Dimension2) = crossCount(here, prevPoint.value, point.value)

    override fun isAlong(here: Dimension2, lineWidth: Dimension, minDistance: Dimension) =
        isAlong(getShape(), here, prevPoint.value, point.value, lineWidth, minDistance)

    override fun checkAlong(here: Dimension2) = getShape()?.let { checkAlong(it, here, prevPoint.value, point.value) }

    override fun copy(link: Boolean) = LineTo(point.copy(link))

    companion object {

        /**
         * 1 when a ray from [here] going right crosses the line from [a] to [b], else 0. An end exactly at
         * here's height counts for only one of the two lines meeting there.
         */
        fun crossCount(here: Dimension2, a: Dimension2, b: Dimension2): Int {
            val y = here.y.inDefaultUnits
            val ay = a.y.inDefaultUnits
            val by = b.y.inDefaultUnits
            if ((ay > y) == (by > y)) return 0
            val ax = a.x.inDefaultUnits
            val x = ax + (y - ay) * (b.x.inDefaultUnits - ax) / (by - ay)
            return if (x >= here.x.inDefaultUnits) 1 else 0
        }

        /**
         * True when [here] is within minDistance + lineWidth of the line from [a] to [b].
         */
        fun isAlong(shape: Shape?, here: Dimension2, a: Dimension2, b: Dimension2, lineWidth: Dimension, minDistance: Dimension): Boolean {
            val along = fraction(here, a, b).coerceIn(0.0, 1.0)
            return distance(here, a, b, along) < (minDistance + lineWidth).inDefaultUnits
        }

        /**
         * (distance, along) of the point of the line from [a] to [b] nearest [here]; null when that is beyond an end.
         */
        fun checkAlong(shape: Shape, here: Dimension2, a: Dimension2, b: Dimension2): Pair<Double, Double>? {
            val along = fraction(here, a, b)
            return if (along in 0.0..1.0) Pair(distance(here, a, b, along), along) else null
        }

        // How far along the line from a to b here's projection lies (0 at a, 1 at b).
        private fun fraction(here: Dimension2, a: Dimension2, b: Dimension2): Double {
            val dx = b.x.inDefaultUnits - a.x.inDefaultUnits
            val dy = b.y.inDefaultUnits - a.y.inDefaultUnits
            val lengthSquared = dx * dx + dy * dy
            if (lengthSquared == 0.0) return 0.0
            return ((here.x.inDefaultUnits - a.x.inDefaultUnits) * dx + (here.y.inDefaultUnits - a.y.inDefaultUnits) * dy) / lengthSquared
        }

        private fun distance(here: Dimension2, a: Dimension2, b: Dimension2, along: Double): Double {
            val x = a.x.inDefaultUnits + (b.x.inDefaultUnits - a.x.inDefaultUnits) * along
            val y = a.y.inDefaultUnits + (b.y.inDefaultUnits - a.y.inDefaultUnits) * along
            return hypot(here.x.inDefaultUnits - x, here.y.inDefaultUnits - y)
        }
    }
}
