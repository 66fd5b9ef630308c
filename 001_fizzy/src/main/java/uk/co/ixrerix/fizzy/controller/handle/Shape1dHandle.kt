/*
 * Drags one end of a 1D shape and writes its new position into the transform's start or end
 * expression through the document history; isEnd picks which end. beginDrag shows the controller's
 * connection points, but only when the controller's singleShape is null. dragTo can first hold the
 * pointer level or plumb with the fixed end. It then asks the controller for connection data, and
 * either binds the end to a connection point formula or writes a plain point. endDrag hides the
 * connection points and clears the highlight, so the calls run beginDrag, then dragTo repeatedly,
 * then endDrag.
 */
package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.controller.ShapeHighlight
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape1dTransform
import uk.co.ixrerix.fizzy.model.history.ChangeExpression
import kotlin.math.abs

class Shape1dHandle(
        val transform: Shape1dTransform,
        val controller: Controller,
        val isEnd: Boolean
)
    : ShapeHandle(transform.shape) {

    override fun position(): Dimension2 {
        // Start and end are held in the parent's local coordinates, so they are converted to page
        // coordinates to match the pointer positions that isAt compares against.
        return shape.parent.localToPage(
                if (isEnd) transform.end.value
                else transform.start.value
        )
    }

    override fun beginDrag(startPoint: Dimension2) {
        if (controller.singleShape == null) {
            controller.showConnectionPoints(true)
        }
    }

    override fun dragTo(event: CMouseEvent, dragPoint: Dimension2) {
        // The cast throws ClassCastException if the transform's shape is not a Shape1d.
        val shape1d = shape as Shape1d

        val expression = if (isEnd) transform.end else transform.start
        // The end that is not being dragged stays fixed and sets the axis for constrained moves.
        val other = if (isEnd) transform.start else transform.end

        val constrainedPoint: Dimension2 = when {

            !event.isConstrain -> {
                // No constraints
                dragPoint
            }
            // When adjust is held with constrain, the axis is chosen in the parent's local
            // coordinates, so under a rotated parent the line follows the parent's axes rather
            // than the page's.
            event.isAdjust -> {
                // Move horizontally OR vertically only (in local coordinates).
                val localDragPoint = shape.parent.pageToLocal(dragPoint)
                val dx = abs((localDragPoint.x - other.value.x).inDefaultUnits)
                val dy = abs((localDragPoint.y - other.value.y).inDefaultUnits)

                shape.parent.localToPage(

                        if (dx > dy) {
                            Dimension2(localDragPoint.x, other.value.y)
                        } else {
                            Dimension2(other.value.x, localDragPoint.y)
                        })
            }
            else -> {
                // Move horizontally OR vertically only (in page coordinates).
                val pageOther = shape.parent.localToPage(other.value)
                val dx = abs((dragPoint.x - pageOther.x).inDefaultUnits)
                val dy = abs((dragPoint.y - pageOther.y).inDefaultUnits)

                // If the pointer is 30 right of and 10 below the fixed end, dx 30 beats dy 10, so
                // y is taken from the fixed end and the line is horizontal. A tie keeps x, so the
                // line is vertical.
                if (dx > dy) {
                    Dimension2(dragPoint.x, pageOther.y)
                } else {
                    Dimension2(pageOther.x, dragPoint.y)
                }
            }
        }

        val connectionData = controller.connectionData(constrainedPoint, shape1d, event.scale, !isEnd, false)

        val changes: ChangeExpression

        if (connectionData == null) {
            controller.highlightShape.value = ShapeHighlight.NO_SHAPE_HIGHLIGHT
            // Expressions hold parent-local values, so the page point is converted back before it
            // becomes a formula.
            val point = shape.parent.pageToLocal(constrainedPoint)
            changes = ChangeExpression(expression, point.toFormula())
        } else {
            // Line will snap to this shape
            controller.highlightShape.value = ShapeHighlight.create(connectionData)
            // The snap replaces the constrained point, so the horizontal or vertical constraint is
            // not kept once the end connects.
            changes = ChangeExpression(expression, connectionData.connectionPointFormula)
        }
        // Each call to dragTo records its own history change.
        shape.document().history.makeChange(changes)
    }

    override fun endDrag() {
        // This runs even when beginDrag did not show the connection points.
        controller.showConnectionPoints(false)
        controller.highlightShape.value = ShapeHighlight.NO_SHAPE_HIGHLIGHT
    }

}
