/*
 * Places a 2D shape in its parent. The local point LocPin, the centre by default, is turned by
 * Rotation and set on Pin in parent coordinates. Each matrix is a calculation prop over those
 * three expressions. The page matrices are built from the parent shape's own page matrices, or
 * equal the parent matrices when the parent is not a Shape. apply performs the same steps on a
 * DrawContext.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.AngleExpression
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropCalculation3
import uk.co.ixrerix.fizzy.prop.methods.Connection
import uk.co.ixrerix.fizzy.prop.methods.LocalToPage
import uk.co.ixrerix.fizzy.view.DrawContext

class Shape2dTransform(val shape: Shape2d) : ShapeTransform {

    /**
     * Pin defaults to the origin of the parent's coordinates.
     */
    override val pin = Dimension2Expression("(0mm,0mm)")

    /**
     * The middle of the shape by default, so it turns about its centre.
     */
    override val locPin = Dimension2Expression("Size*0.5")

    override val rotation = AngleExpression(Angle.ZERO)

    /**
     * Half the size in local coordinates, whatever LocPin is.
     */
    override fun center() = shape.size.value * 0.5

    /**
     * Read right to left, a local point p becomes pin + rotate(p - locPin). With LocPin (5,5),
     * rotation 0 and Pin (20,10), the local point (5,5) lands at (20,10).
     */
    override val fromLocalToParent: Prop<Matrix33> =
        PropCalculation3("ShapeTransform.fromLocalToParent", true, pin, rotation, locPin) { vPin, vRotation, vLocPin ->
            Matrix33.translate(vPin.x.inDefaultUnits, vPin.y.inDefaultUnits) * Matrix33.rotate(vRotation) *
                    Matrix33.translate(-vLocPin.x.inDefaultUnits, -vLocPin.y.inDefaultUnits)
        }

    /**
     * The inverse of fromLocalToParent: its three steps are undone in reverse order, with the
     * rotation negated.
     */
    override val fromParentToLocal: Prop<Matrix33> =
        PropCalculation3("ShapeTransform.fromParentToLocal", true, pin, rotation, locPin) { vPin, vRotation, vLocPin ->
            Matrix33.translate(vLocPin.x.inDefaultUnits, vLocPin.y.inDefaultUnits) * Matrix33.rotate(-vRotation) *
                    Matrix33.translate(-vPin.x.inDefaultUnits, -vPin.y.inDefaultUnits)
        }

    // When the parent is not a Shape, its coordinates are the page's.
    override val fromLocalToPage: Prop<Matrix33> = (shape.parent as? Shape)?.let { parent ->
        PropCalculation2("ShapeTransform.fromLocalToPage", true, parent.transform.fromLocalToPage, fromLocalToParent) { a, b -> a * b }
    } ?: fromLocalToParent

    /**
     * The parent's page-to-local is applied first, then this shape's parent-to-local, which is the
     * reverse of fromLocalToPage.
     */
    override val fromPageToLocal: Prop<Matrix33> = (shape.parent as? Shape)?.let { parent ->
        PropCalculation2("ShapeTransform.fromPageToLocal", true, fromParentToLocal, parent.transform.fromPageToLocal) { a, b -> a * b }
    } ?: fromParentToLocal

    init {
        // Changes of Pin, LocPin or Rotation fire the shape's change listeners, alongside the
        // cells the shape itself listens to.
        shape.listenTo(pin, locPin, rotation)
    }

    /**
     * Holds only Pin, LocPin and Rotation, with no code or label.
     */
    override fun metaData() = MetaData(null, null).also { addMetaData(it) }

    override fun addMetaData(metaData: MetaData) {
        metaData.newCell("Pin", pin)
        metaData.newCell("LocPin", locPin)
        metaData.newCell("Rotation", rotation)
    }

    /**
     * Performs the same steps in the same order as fromLocalToParent, so what is drawn matches
     * localToPage.
     */
    override fun apply(dc: DrawContext) {
        dc.translate(pin.value)
        dc.rotate(rotation.value)
        dc.translate(-locPin.value.x, -locPin.value.y)
    }

    /**
     * The pin is connected by a Connection, or placed by other.localToPage(...) (as Controller.connectionData does).
     */
    override fun isConnectedTo(other: Shape): Boolean {
        pin.value
        return when (val cp = pin.calculatedProperty()) {
            is Connection -> cp.connectedTo() === other
            is LocalToPage -> cp.prop.value === other
            else -> false
        }
    }
}
