package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.view.DrawContext
import kotlin.math.abs

/**
 * A handle that can be dragged.
 */
abstract class Handle {

    /**
     * Typically, the handle's position in page coordinates.
     */
    abstract fun position(): Dimension2

    /**
     * Each subclass decides which shapes it belongs to.
     */
    abstract fun isFor(shape: Shape): Boolean

    /**
     * Draws the handle.
     */
    open fun draw(dc: DrawContext, dragging: Boolean = false) {
        Controller.drawHandle(dc, Controller.SQUARE)
    }

    /**
     * Returns true iff point (in page coordinates) is within HANDLE_NEAR / scale of the handle's position,
     * both horizontally and vertically.
     */
    fun isAt(point: Dimension2, scale: Double): Boolean {

        val v = point - position()

        // The hit area is a square, not a circle. Dividing by scale shrinks it in page units as
        // scale grows: with HANDLE_NEAR 6 and scale 2, the point must lie within 3 default units
        // on each axis.
        return (abs(v.x.inDefaultUnits) < Controller.HANDLE_NEAR / scale && abs(v.y.inDefaultUnits) < Controller.HANDLE_NEAR / scale)
    }

    open fun beginDrag(startPoint: Dimension2) {
        // Default behaviour does nothing
    }

    /**
     * When dragging the controller's current action is this handle, and this method gets
     * called.
     * dragPoint : The current pointer position in page coordinates.
     */
    abstract fun dragTo(event: CMouseEvent, dragPoint: Dimension2)

    /**
     * Called once the drag finishes and does nothing by default, so subclasses undo here what
     * beginDrag set up.
     */
    open fun endDrag() {}

    open fun isVisible(): Boolean = true

    open fun strokeColor(): Color = Controller.HANDLE_STROKE

    open fun fillColor(): Color = Controller.HANDLE_FILL
}
