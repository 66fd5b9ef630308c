package uk.co.ixrerix.fizzy.model.geometry

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.MetaDataCell
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropCalculation4
import uk.co.ixrerix.fizzy.view.DrawContext
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * A part of a [Geometry]. Extends a line from the previous [GeometryPart] to the given [point].
 * The shape of the segment depends on the [segmentHeight] :
 *
 *  * segmentHeight = 0 : Straight line from previous point to [point]
 *  * segmentHeight > 0 : Anti-clockwise arc from previous point to [point]
 *  * segmentHeight < 0 : Clockwise arc from previous point to [point]
 */
class ArcTo(

    point: Dimension2Expression,
    segmentHeight: DimensionExpression

) : AbstractGeometryPart(point) {

    constructor(pointFormula: String, heightFormula: String) : this(Dimension2Expression(pointFormula), DimensionExpression(heightFormula))
    constructor(point: Dimension2, height: Dimension) : this(point.toFormula(), height.toFormula())
    /**
     * A zero height makes the default part a straight line to the origin.
     */
    constructor() : this(Dimension2.ZERO_mm, Dimension.ZERO_mm)


    /**
     * If 0, create a straight edge, rather than an arc.
     * If greater than 0, then the arc curves left (anticlockwise).
     * If less than 0 then the arc curves right (clockwise).
     */
    val segmentHeight: DimensionExpression = segmentHeight

    /**
     * The distance between the two points
     * (the length of a straight line between them)
     */
    private val chordLength: PropCalculation2<Dimension, Dimension2, Dimension2> =
            PropCalculation2("ArcTo.chordLength", true, prevPoint, point) { vA, vB ->
                (vB - vA).length()
            }

    /** The calculated radius of the circle of which this segment is an arc */
    val radius: Prop<Dimension> = PropCalculation2("ArcTo.radius", true, segmentHeight, chordLength) { vHeight, vC ->
        if (vHeight.inDefaultUnits > 0) {
            // Sagitta formula r = h/2 + c²/(8h); a chord of 10 and a height of 5 give 2.5 + 100/40
            // = 5.
            vHeight / 2.0 + (vC * vC) / (vHeight * 8.0)
        } else {
            // The height is negated here so that a negative height still gives a positive radius.
            vHeight / -2.0 + (vC * vC) / (vHeight * -8.0)
        }
    }

    /** The centre of the circle of which this segment is an arc */
    val center: Prop<Dimension2> = PropCalculation4("ArcTo.center", true, prevPoint, point, radius, segmentHeight) { vA, vB, vR, vH ->
        val mid = (vA + vB) / 2.0
        val chord = vB - vA
        // This is the unit vector perpendicular to the chord; the centre lies on this line through
        // the midpoint.
        val away = Dimension2(chord.y, -chord.x).normalise()
        if (vH.inDefaultUnits > 0) {
            // The centre is r - h from the chord's midpoint. When h exceeds r this goes negative
            // and puts the centre on the far side. For A=(0,0), B=(10,0) and h=5, r=5 gives a
            // centre of (5,0).
            mid + away * (vR - vH)
        } else {
            mid + away * (-vR - vH)
        }
    }

    val fromAngle: Prop<Angle> = PropCalculation2("ArcTo.fromAngle", true, prevPoint, center) { p, c ->
        (p - c).angle()
    }

    val toAngle: Prop<Angle> = PropCalculation2("ArcTo.toAngle", true, point, center) { p, c ->
        (p - c).angle()
    }

    val sweep: Prop<Angle> = PropCalculation4("ArcTo.sweep", true, fromAngle, toAngle, radius, segmentHeight) { from, to, r, h ->
        var radians = Angle.radians0ToTau(to.radians - from.radians)
        // Anticlockwise (positive height) sweeps are positive and clockwise ones negative, even for a half circle.
        if (h.inDefaultUnits < 0) {
            radians -= Angle.TAU
        }
        Angle.radians(radians)
    }

    init {
        // As with point, this part is notified when the height formula changes.
        segmentHeight.addListener(this)
    }

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        // The height formula is evaluated in the same context as point.
        segmentHeight.setContext(context)
    }

    override fun addEarlyMetaData(metaData: MetaData) {
        super.addEarlyMetaData(metaData)
        metaData.cells.add(MetaDataCell("SegmentHeight", segmentHeight, "A").addAliases("Height"))
    }

    override fun draw(dc: DrawContext) {
        if (segmentHeight.value.inDefaultUnits == 0.0) {
            dc.lineTo(point.value)
            return
        }

        // The arc is approximated by several cubic bezier curves, one for each part of the sweep.

        val angle1 = fromAngle.value

        val diff = sweep.value.radians

        // This gives roughly one bezier per 1.67 radians, with at least 1. A half turn gives 2
        // parts and a full turn gives 4.
        val parts = (abs(diff * 0.6) + 1).toInt()
        val delta = diff / parts

        // Each control point is (4/3) * tan(delta / 4) * r away from its end point, along the tangent.
        val controlDist = radius.value * ((4.0 / 3.0) * tan(delta / 4))

        // controlDist has the sign of delta, so reversing the sweep reverses the control point
        // offsets.
        var tangent1 = angle1.normalUnitVector() * controlDist
        var p1 = prevPoint.value

        for (i in 1 .. parts) {
            val theta = angle1 + Angle.radians(diff * (i.toDouble() / parts))
            val tangent2 = theta.normalUnitVector() * controlDist
            // Each end point is placed on the circle rather than accumulated, so rounding errors
            // don't build up across parts.
            val p2 = center.value + theta.unitVector() * radius.value
            dc.bezierCurveTo(
                p1 + tangent1,
                p2 - tangent2,
                p2
            )
            // The end tangent of one part is the start tangent of the next, keeping the joins
            // smooth.
            tangent1 = tangent2
            p1 = p2
        }
    }

    override fun tangentAlong(along: Double): Angle {
        if (segmentHeight.value.inDefaultUnits == 0.0) {
            return (point.value - prevPart.point.value).angle()
        }
        // The radial angle plus a quarter turn gives the direction of travel; clockwise arcs turn
        // the other way.
        return fromAngle.value + sweep.value * along + if (segmentHeight.value.inDefaultUnits<0) Angle.degrees(-90.0) else Angle.degrees(90.0)
    }

    override fun pointAlong(along: Double): Dimension2 {
        if (segmentHeight.value.inDefaultUnits == 0.0) {
            return prevPart.point.value + (point.value - prevPart.point.value ) * along
        }
        // along runs from 0 at the previous point to 1 at point.
        val angle = fromAngle.value + sweep.value * along
        return center.value + radius.value * angle.unitVector()
    }

    /**
     * Tests for collision with this curve. Go horizontally to the right of [here], and count how many times it
     * collides with the curve. Counting the crossings of all parts of a shape allows us to determine if [here]
     * is within the shape (number of crossings is odd), or outside (number of crossings is even).
     */
    override fun crossCount(here: Dimension2): Int {
        if (segmentHeight.value.inDefaultUnits == 0.0) {
            return LineTo.crossCount(here, prevPart.point.value, point.value)
        }

        // Put the co-ordinates in the circles's local frame of reference.
        val ty = here.y.inDefaultUnits - center.value.y.inDefaultUnits
        val r = radius.value.inDefaultUnits

        // A horizontal ray outside the circle's vertical extent cannot meet the arc.
        if (ty < -r) return 0 // Too low
        if (ty > r) return 0 // Too high

        var crossCount = 0
        // x is half the circle's width at this height, so the ray can meet the circle at centre.x
        // + x and centre.x - x.
        var x = sqrt(r * r - ty * ty)
        let {
            // Express the arc as the anticlockwise range from..to, starting from whichever end
            // makes the sweep positive.
            var from = if (sweep.value.radians > 0) fromAngle.value.radians else toAngle.value.radians
            var to = from + Math.abs(sweep.value.radians)

            if (crossCountTest(this, here, ty, from, to, x)) {
                crossCount++
            }
            if (crossCountTest(this, here, ty, from, to, -x)) {
                crossCount++
            }
        }
        return crossCount
    }

    override fun isAlong(here: Dimension2, lineWidth: Dimension, minDistance: Dimension): Boolean {
        if (segmentHeight.value.inDefaultUnits == 0.0) {
            return LineTo.isAlong(getShape(), here, prevPart.point.value, point.value, lineWidth, minDistance)
        }

        val angle = (here - center.value).angle()
        // Is the angle within our segment?
        val rel = (angle - fromAngle.value).zeroToTau()
        if ( sweep.value.radians < 0) {
            // For clockwise sweeps, rel must be within the last |sweep| radians of a full turn.
            if (rel.radians < Angle.TAU + sweep.value.radians) return false
        } else {
            // For anti-clockwise sweeps, we can make a direct comparison with sweep.
            if (rel.radians > sweep.value.radians) return false
        }

        // This is the offset between here and the circle point at the same angle, i.e. the radial
        // distance to the arc.
        val dist = (center.value + angle.unitVector() * radius.value) - here

        // The whole lineWidth is added, not half of it.
        return dist.length() < minDistance + lineWidth
    }


    override fun checkAlong(here: Dimension2): Pair<Double, Double>? {
        if (segmentHeight.value.inDefaultUnits == 0.0) {
            return getShape()?.let {
                LineTo.checkAlong(it, here, prevPart.point.value, point.value)
            }
        }

        val angle = (here - center.value).angle()
        // Is the angle within our segment?
        val rel = (angle - fromAngle.value).zeroToTau()
        if ( sweep.value.radians < 0) {
            // For clockwise sweeps, rel must be within the last |sweep| radians of a full turn.
            if (rel.radians < Angle.TAU + sweep.value.radians) return null
        } else {
            // For anti-clockwise sweeps, we can make a direct comparison with sweep.
            if (rel.radians > sweep.value.radians) return null
        }

        val dist = (center.value + angle.unitVector() * radius.value) - here

        // For clockwise sweeps both rel - 2π and the sweep are negative, so along still runs 0..1;
        // a sweep of -π/2 with rel 7π/4 gives 0.5.
        val along = if (sweep.value.radians > 0) rel.radians / sweep.value.radians else (rel.radians - Angle.TAU) / sweep.value.radians

        return Pair(dist.length().inDefaultUnits, along)
    }

    override fun copy(link: Boolean) = ArcTo(

        point = point.copy(link),
        segmentHeight = segmentHeight.copy(link)

    )

}

private fun crossCountTest(
    arc: ArcTo,
    here: Dimension2,
    ty: Double,
    from: Double,
    to: Double,
    tx: Double
): Boolean {
    // Only crossings at or to the right of here count, because the ray extends rightwards.
    if (arc.center.value.x.inDefaultUnits + tx < here.x.inDefaultUnits) return false
    var angle = atan2(-ty, tx)
    return Angle.isRadiansWithin(angle, from, to)
}
