/*
 * Drags the current selection around the page as a single undoable batch: the constructor opens a
 * history batch, and mouse release closes it and hands control back to a selection tool. Each drag
 * event works out an offset from previousPoint. A lone 2D shape's pin may snap to a nearby
 * connection point; otherwise every selected line end and pin moves by a snapped or raw offset.
 * Ends and pins connected to another selected shape keep their formulas so they follow that shape.
 */
package uk.co.ixrerix.fizzy.controller.tools

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2dTransform
import uk.co.ixrerix.fizzy.model.history.ChangeExpression
import uk.co.ixrerix.fizzy.model.history.ChangeExpressions
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.methods.Connection

/**
 * previousPoint advances by the offset actually applied rather than to the raw pointer position,
 * so snapping corrections carry into the next drag event.
 */
class MoveShapesTool(controller: Controller, var previousPoint: Dimension2) : Tool(controller) {

    override val cursor = ToolCursor.MOVE

    val document: Document = controller.page.document

    init {
        // Every change made while dragging joins this batch until onMouseReleased ends it, so the
        // whole drag undoes as one step.
        document.history.beginBatch()
    }

    override fun beginTool() {
        val shape = controller.selection.firstOrNull()
        if (shape?.transform is Shape2dTransform) {
            controller.showConnectionPoints(true)
        }
    }

    override fun endTool(replacement: Tool) {
        controller.showConnectionPoints(false)
        super.endTool(replacement)
    }

    /**
     * Returns null when the end is connected to a shape that is also selected, because that shape
     * moves anyway; otherwise returns the shifted position as a formula, e.g. (10,5) plus delta
     * (2,3) gives the formula for (12,8).
     */
    private fun ignoreConnectedEnds(end: Dimension2Expression, delta: Dimension2): String? {
        // Evaluate the expression first, so that its calculated property is up to date
        end.value
        val cp = end.calculatedProperty()
        if (cp is Connection && controller.selection.contains(cp.connectedTo())) {
            // Don't change the formula, leave it as-is
            return null
        } else {
            return (end.value + delta).toFormula()
        }
    }

    override fun onMouseDragged(event: CMouseEvent) {

        val shape = controller.selection.firstOrNull()
        val transform = shape?.transform
        if (controller.selection.size == 1 && transform is Shape2dTransform) {
            val oldPin = transform.pin.value
            val pin = transform.pin.value + (event.point - previousPoint)
            val connectionData = controller.connectionData(pin, transform, event.scale)

            if (connectionData != null) {
                document.history.makeChange(ChangeExpression(transform.pin, connectionData.connectionPointFormula))
                // The pin may land somewhere other than where the pointer moved it, so
                // previousPoint advances by the pin's real movement and the next delta starts from
                // the connected position.
                previousPoint += (transform.pin.value - oldPin)
                return
            }
        }

        val delta: Dimension2
        // When constrained, the raw pointer offset is used without snapping.
        if (event.isConstrain) {
            delta = event.point - previousPoint
        } else {
            delta = controller.calculateSnap(
                controller.selection.lastOrNull(),
                controller.parent,
                event.point - previousPoint
            )
        }

        val changes = mutableListOf<Pair<Dimension2Expression, String>>()

        // Replace start and end with offset positions
        controller.selection.filterIsInstance<Shape1d>().forEach { line ->
            val start = ignoreConnectedEnds(line.start, delta)
            val end = ignoreConnectedEnds(line.end, delta)

            if (start != null) {
                changes.add(line.start to start)
            }

            if (end != null) {
                changes.add(line.end to end)
            }
        }

        // Move the pin point, but only if it wasn't connected to another shape
        controller.selection.forEach { selected ->
            val transform = selected.transform
            if (transform is Shape2dTransform) {
                val pin = ignoreConnectedEnds(transform.pin, delta)
                // The pin is skipped if it is connected to a selected shape, either through its
                // own formula or through isConnectedTo, so it is not moved on top of following its
                // target.
                if (pin != null && controller.selection.none { transform.isConnectedTo(it) }) {
                    changes.add(transform.pin to (transform.pin.value + delta).toFormula())
                }
            }
        }
        // A drag that moves nothing records no history change.
        if (changes.isNotEmpty()) {
            document.history.makeChange(ChangeExpressions(changes))
        }
        previousPoint += delta
    }

    override fun onMouseReleased(event: CMouseEvent) {
        document.history.endBatch()
        controller.tool = SelectTool(controller)
    }


}
