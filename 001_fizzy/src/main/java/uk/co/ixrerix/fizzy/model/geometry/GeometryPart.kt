package uk.co.ixrerix.fizzy.model.geometry

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.MetaDataAware
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation
import uk.co.ixrerix.fizzy.prop.PropListener
import uk.co.ixrerix.fizzy.view.DrawContext

/**
 * One part of a [Geometry]'s closed outline, running from the previous part's point to its own.
 * Points are in the shape's local coordinates; "along" runs from 0 at [prevPoint] to 1 at the part's point.
 */
abstract class GeometryPart : PropListener, MetaDataAware {

    var geometry: Geometry? = null
        internal set

    /**
     * The part before this one in its geometry; the first part's is the last.
     */
    val prevPart: AbstractGeometryPart
        get() {
            val parts = geometry?.parts ?: throw IllegalStateException("$this is not in a geometry")
            val index = parts.indexOfFirst { it === this }
            check(index >= 0) { "$this is not in its geometry" }
            return parts[if (index == 0) parts.size - 1 else index - 1]
        }

    private val prevPointCalculation = PrevPoint()

    /**
     * The point of [prevPart], following it as parts are added and removed.
     */
    val prevPoint: Prop<Dimension2> = prevPointCalculation

    private inner class PrevPoint : PropCalculation<Dimension2>("GeometryPart.prevPoint", true) {
        private var source: Prop<Dimension2>? = null

        override fun eval(): Dimension2 {
            val point = prevPart.point
            if (point !== source) {
                source?.removeListener(this)
                source = point
                point.addListener(this)
            }
            return point.value
        }
    }

    internal fun prevPartChanged() {
        prevPointCalculation.dirty = true
    }

    fun getShape(): ShapeWithGeometry? = geometry?.shape

    open fun setContext(context: EvaluationContext) {}

    open fun addEarlyMetaData(metaData: MetaData) {}

    override fun metaData() = MetaData(javaClass.simpleName, javaClass.simpleName).also { addEarlyMetaData(it) }

    /**
     * A change of one of this part's cells is a change of its shape.
     */
    override fun dirty(prop: Prop<*>) {
        getShape()?.let { it.changeListeners.fireChanged(it) }
    }

    /**
     * Continues the current path from [prevPoint].
     */
    abstract fun draw(dc: DrawContext)

    abstract fun pointAlong(along: Double): Dimension2

    /**
     * The direction of travel at [along].
     */
    abstract fun tangentAlong(along: Double): Angle

    fun normalAlong(along: Double) = tangentAlong(along) + Angle.degrees(90.0)

    /**
     * How many times a ray from [here] going right (+x) crosses this part.
     */
    abstract fun crossCount(here: Dimension2): Int

    abstract fun isAlong(here: Dimension2, lineWidth: Dimension, minDistance: Dimension): Boolean

    /**
     * (distance from here in default units, along) of the nearest point of this part, or null when here is beyond its ends.
     */
    abstract fun checkAlong(here: Dimension2): Pair<Double, Double>?

    abstract fun copy(link: Boolean): AbstractGeometryPart
}
