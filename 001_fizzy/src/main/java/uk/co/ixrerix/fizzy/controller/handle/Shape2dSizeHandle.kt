package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape2dTransform
import uk.co.ixrerix.fizzy.model.history.ChangeExpressions

/**
 * A corner or edge of the shape, which moves when dragged.
 */
class Shape2dSizeHandle(

        val transform: Shape2dTransform,

        /**
         * -1 = left edge, 0 = center, 1 = right edge
         */
        val dx: Int,

        /**
         * -1 = top edge, 0 = center, 1 = bottom edge
         */
        val dy: Int

) : ShapeHandle(transform.shape) {

    /**
     * Width divided by height, captured in beginDrag so a constrained drag keeps the starting
     * shape.
     */
    var aspectRatio = 1.0

    override fun position(): Dimension2 {
        val x = when {
            dx < 0 -> Dimension.ZERO_mm
            dx > 0 -> shape.size.value.x
            else -> shape.size.value.x / 2.0
        }
        val y = when {
            dy < 0 -> Dimension.ZERO_mm
            dy > 0 -> shape.size.value.y
            else -> shape.size.value.y / 2.0
        }

        return shape.localToPage(Dimension2(x, y))
    }

    override fun beginDrag(startPoint: Dimension2) {
        aspectRatio = shape.size.value.aspectRatio()
    }

    override fun dragTo(event: CMouseEvent, dragPoint: Dimension2) {

        val point = shape.pageToLocal(dragPoint)

        // Each delta is how much the size grows. Dragging the left edge to local x = -10 makes the
        // width 10 larger.
        var deltaX = when(dx) {
            -1 -> -point.x
            1 -> (point.x - shape.size.value.x)
            else -> Dimension.ZERO_mm
        }
        var deltaY = if (dy == 1) {
            // Bottom
            point.y - shape.size.value.y
        } else if (dy == -1) {
            // Top
            -point.y
        } else {
            Dimension.ZERO_mm
        }

        if (event.isConstrain) {
            // Force the same aspect ratio as it started with
            if ((shape.size.value.x + deltaX) / aspectRatio > (shape.size.value.y + deltaY)) {
                deltaX = (shape.size.value.y + deltaY) * aspectRatio - shape.size.value.x
            } else {
                deltaY = (shape.size.value.x + deltaX) / aspectRatio - shape.size.value.y
            }
        }

        val moveX =
                if (dx == 1) {
                    // The right edge has moved, so move the pin in proportion to its position within the shape.
                    deltaX * (shape.transform.locPin.value.x / shape.size.value.x)
                } else if (dx == -1) {
                    // The left edge has moved, so the pin moves the opposite way, by the share of the growth that lies right of LocPin.
                    -deltaX * (1.0 - shape.transform.locPin.value.x / shape.size.value.x)
                } else {
                    Dimension.ZERO_mm
                }

        val moveY =
                if (dy == 1) {
                    // The bottom edge has moved, so move the pin in proportion to its position within the shape.
                    deltaY * (shape.transform.locPin.value.y / shape.size.value.y)
                } else if (dy == -1) {
                    // The top edge has moved, so the pin moves the opposite way, by the share of the growth that lies below LocPin.
                    -deltaY * (1.0 - shape.transform.locPin.value.y / shape.size.value.y)
                } else {
                    Dimension.ZERO_mm
                }

        // The pin shift is applied in local axes, then converted back to the parent, so it follows
        // the shape's rotation.
        val newPin = shape.localToParent(shape.parentToLocal(shape.transform.pin.value) + Dimension2(moveX, moveY))

        val oldSize = shape.size.value
        val newSize = Dimension2(shape.size.value.x + deltaX, shape.size.value.y + deltaY)

        val history = shape.document().history
        // Size and pin are set in a single makeChange call.
        history.makeChange(ChangeExpressions(listOf(
                shape.size to newSize.toFormula(),
                transform.pin to newPin.toFormula()
        )))

        // Control points are given the old and new sizes after the change is made.
        for (cp in shape.controlPoints) {
            cp.shapeResized(oldSize, newSize)
        }

    }


}
