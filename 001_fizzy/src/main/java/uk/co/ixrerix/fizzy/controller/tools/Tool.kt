package uk.co.ixrerix.fizzy.controller.tools

import uk.co.ixrerix.fizzy.controller.CKeyEvent
import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller

/**
 * The Controller hands each mouse and key event to its current tool. Every callback does nothing by default.
 */
abstract class Tool(val controller: Controller) {

    abstract val cursor: ToolCursor

    open fun beginTool() {}

    /**
     * Called when [replacement] takes over as the controller's tool.
     */
    open fun endTool(replacement: Tool) {}

    open fun onMousePressed(event: CMouseEvent) {}
    open fun onMouseDragged(event: CMouseEvent) {}
    open fun onMouseReleased(event: CMouseEvent) {}
    open fun onMouseMoved(event: CMouseEvent) {}
    open fun onMouseClicked(event: CMouseEvent, clickCount: Int) {}
    open fun onKeyPressed(event: CKeyEvent) {}
}
