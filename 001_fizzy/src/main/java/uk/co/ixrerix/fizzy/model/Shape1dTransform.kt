/*
 * Places a one-dimensional shape from two point expressions, start and end, and derives everything
 * else from them. The rotation comes from the vector from start to end, and the parent/local
 * matrices are calculated props that depend on start and rotation. When the parent is a Shape, the
 * page matrices chain onto the parent's own page matrices; otherwise the parent frame is the page.
 * The owning shape listens to start and end.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropConstant
import uk.co.ixrerix.fizzy.prop.methods.Connection
import uk.co.ixrerix.fizzy.view.DrawContext

class Shape1dTransform(val shape: Shape1d) : ShapeTransform {

    val start = Dimension2Expression("(0mm,0mm)")
    val end = Dimension2Expression("(1mm,1mm)")

    override val pin: Prop<Dimension2>
        get() = start

    override val locPin = PropConstant(Dimension2.ZERO_mm)

    /**
     * Angle of the start-to-end vector, so the local x-axis runs along the line; start (0,0) to
     * end (1mm,1mm) gives 45°.
     */
    override val rotation: Prop<Angle> = PropCalculation2("ShapeTransform.rotation", true, start, end) { s, e -> (e - s).angle() }

    /**
     * Half the line's length on the local x-axis, which is the midpoint in local coordinates; the
     * default ends give roughly (0.707mm, 0).
     */
    override fun center() = Dimension2((start.value - end.value).length() * 0.5, Dimension.ZERO_mm)

    /**
     * Inverse of fromLocalToParent: start maps to the origin and end lands on the positive local
     * x-axis.
     */
    override val fromParentToLocal: PropCalculation2<Matrix33, Dimension2, Angle> =
        PropCalculation2("ShapeTransform.fromParentToLocal", true, start, rotation) { vStart, vRotation ->
            Matrix33.rotate(-vRotation) * Matrix33.translate(-vStart.x.inDefaultUnits, -vStart.y.inDefaultUnits)
        }

    override val fromLocalToParent: PropCalculation2<Matrix33, Dimension2, Angle> =
        PropCalculation2("ShapeTransform.fromLocalToParent", true, start, rotation) { vStart, vRotation ->
            Matrix33.translate(vStart.x.inDefaultUnits, vStart.y.inDefaultUnits) * Matrix33.rotate(vRotation)
        }

    /**
     * Without a Shape parent, local-to-parent already reaches the page.
     */
    override val fromLocalToPage: Prop<Matrix33> = if (shape.parent is Shape) {
        PropCalculation2("ShapeTransform.fromLocalToPage", true,
            shape.parent.transform.fromLocalToPage,
            fromLocalToParent) { parentLocalToPage, localToParent ->
            parentLocalToPage * localToParent
        }
    } else {
        fromLocalToParent
    }

    /**
     * Composed in the reverse order of fromLocalToPage, so the two stay inverses.
     */
    override val fromPageToLocal: Prop<Matrix33> = if (shape.parent is Shape) {
        PropCalculation2("ShapeTransform.fromPageToLocal", true,
            fromParentToLocal,
            shape.parent.transform.fromPageToLocal) { parentToLocal, parentPageToLocal ->
            parentToLocal * parentPageToLocal
        }
    } else {
        fromParentToLocal
    }

    init {
        shape.listenTo(start, end)
    }

    override fun metaData(): MetaData {
        val result = MetaData(null, null)
        addMetaData(result)
        return result
    }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("Start", start)
        metaData.newCell("End", end)
    }

    /**
     * Moves the draw context into the local frame, so later drawing can use local coordinates.
     */
    override fun apply(dc: DrawContext) {
        dc.translate(start.value)
        dc.rotate(rotation.value)
    }

    override fun isConnectedTo(other: Shape): Boolean {
        // Evaluate both ends first, so that their calculated properties are up to date.
        start.value
        end.value
        // Identity comparison, so only the same shape instance counts as connected.
        return (start.calculatedProperty() as? Connection)?.connectedTo() === other ||
                (end.calculatedProperty() as? Connection)?.connectedTo() === other
    }

}
