package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Shape2dTransform
import uk.co.ixrerix.fizzy.model.history.ChangeProp
import uk.co.ixrerix.fizzy.view.DrawContext

/**
 * Sits above the middle of the shape's top edge (in local coordinates), at a distance given by offset.
 */
class RotationHandle(shape: Shape, private val offset: () -> Dimension) : ShapeHandle(shape) {

    override fun position(): Dimension2 {
        // Negative y puts the handle above the top edge, because local y is zero at the top.
        return shape.localToPage(Dimension2(shape.size.value.x / 2.0, -offset()))
    }

    override fun draw(dc: DrawContext, dragging: Boolean) {
        Controller.drawHandle(dc, Controller.CIRCLE)
    }

    override fun dragTo(event: CMouseEvent, dragPoint: Dimension2) {
        val point = shape.pageToLocal(dragPoint)

        val transform = shape.transform

        if (transform is Shape2dTransform) {

            // The pointer's direction around locPin in local axes is added to the current
            // rotation, offset by 90 degrees.
            var angle = transform.rotation.value.degrees +
                    (point - transform.locPin.value).angle().degrees - 90.0
            if (event.isConstrain) {
                // Snaps down to a multiple of 15 degrees when constrained. Adding 360 keeps
                // the remainder non-negative: 37 becomes 30, and -20 becomes -30.
                angle -= (angle + 360.0) % 15.0
            }

            shape.document().history.makeChange(ChangeProp(transform.rotation, Angle.degrees(angle)))

        }
    }
}
