/*
 * Sends a mouse press either to the handle under the pointer or to selection changes. handle is
 * set while a handle is dragged, and movePoint while a selected shape was pressed, which tells the
 * later drag and release what to do. A press on a handle opens a history batch, and
 * onMouseReleased closes it after endDrag. A drag without a handle makes MoveShapesTool the
 * controller's tool and passes it that first drag event.
 */
package uk.co.ixrerix.fizzy.controller.tools

import uk.co.ixrerix.fizzy.controller.CKeyEvent
import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.controller.handle.Handle
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry

/**
 * The default tool: drags handles, selects shapes, and hands over to [MoveShapesTool] when a selected shape is dragged.
 */
class SelectTool(controller: Controller) : Tool(controller) {

    override val cursor = ToolCursor.DEFAULT

    private var handle: Handle? = null

    /**
     * Where a selected shape was pressed; a drag from here moves the selection.
     */
    private var movePoint: Dimension2? = null

    override fun onMousePressed(event: CMouseEvent) {
        // Cleared on each press, so a move can start only from this press.
        movePoint = null
        controller.handleAt(event.point, event.scale)?.let { h ->
            // Each drag is one undo step.
            controller.page.document.history.beginBatch()
            handle = h
            controller.draggingHandle = h
            h.beginDrag(event.point)
            return
        }
        val shape = controller.shapeAt(event.point, event.scale)
        val selection = controller.selection
        // A press anywhere but the shape whose geometry is being edited leaves that mode, and
        // setting singleShape drops the cached handles.
        if (shape !== controller.singleShape) controller.singleShape = null
        if (shape == null) {
            // A press on empty space with isAdjust keeps the selection.
            if (!event.isAdjust) selection.clear()
        } else if (event.isAdjust) {
            if (selection.contains(shape)) selection.remove(shape) else selection.add(shape)
        } else {
            // A plain press on a shape that is already selected keeps the whole selection, so
            // several shapes can be dragged together.
            if (!selection.contains(shape)) {
                selection.clear()
                selection.add(shape)
            }
        }
        // After an adjust press that removed the shape, it is no longer selected, so no move
        // starts.
        if (shape != null && selection.contains(shape)) movePoint = event.point
    }

    override fun onMouseDragged(event: CMouseEvent) {
        val h = handle
        if (h != null) {
            h.dragTo(event, event.point)
        } else {
            val from = movePoint ?: return
            movePoint = null
            val tool = MoveShapesTool(controller, from)
            controller.tool = tool
            tool.onMouseDragged(event)
        }
    }

    override fun onMouseReleased(event: CMouseEvent) {
        movePoint = null
        // endDrag runs before endBatch, so any history changes it makes (ControlPointHandle
        // replays its cells) fall inside the drag's batch.
        val h = handle ?: return
        handle = null
        controller.draggingHandle = null
        h.endDrag()
        controller.page.document.history.endBatch()
    }

    /**
     * A double click on a shape with geometry edits its geometry's points.
     */
    override fun onMouseClicked(event: CMouseEvent, clickCount: Int) {
        if (clickCount == 2) {
            (controller.shapeAt(event.point, event.scale) as? ShapeWithGeometry)?.let { controller.singleShape = it }
        }
    }

    override fun onKeyPressed(event: CKeyEvent) {
        // Escape is consumed only when it leaves geometry editing.
        if (event.key == CKeyEvent.ESCAPE && controller.singleShape != null) {
            controller.singleShape = null
            event.consume()
        }
    }
}
