package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.controlpoint.ControlPoint
import uk.co.ixrerix.fizzy.model.history.ChangeExpressions
import uk.co.ixrerix.fizzy.prop.PropExpression
import uk.co.ixrerix.fizzy.view.DrawContext

/**
 * Drags a control point of a shape. The control point's point is in the shape's local coordinates.
 */
class ControlPointHandle(shape: Shape, val controlPoint: ControlPoint) : ShapeHandle(shape) {

    private var before: List<Pair<PropExpression<*>, String>> = emptyList()

    override fun position(): Dimension2 = shape.localToPage(controlPoint.point.value)

    override fun isVisible() = controlPoint.visible.value

    override fun draw(dc: DrawContext, dragging: Boolean) {
        controlPoint.draw(dc, dragging)
    }

    override fun beginDrag(startPoint: Dimension2) {
        before = expressions().map { it to it.formula }
    }

    override fun dragTo(event: CMouseEvent, dragPoint: Dimension2) {
        controlPoint.dragTo(shape.pageToLocal(dragPoint))
    }

    /**
     * The control point sets its cells directly, so the cells it changed are put back and changed again through
     * the history, making the drag undoable.
     */
    override fun endDrag() {
        val changed = before.filter { (expr, formula) -> expr.formula != formula }
        if (changed.isEmpty()) return
        val after = changed.map { (expr, formula) -> expr to expr.formula.also { expr.formula = formula } }
        shape.document().history.makeChange(ChangeExpressions(after))
    }

    private fun expressions() = controlPoint.metaData().cells.mapNotNull { it.prop as? PropExpression<*> }
}
