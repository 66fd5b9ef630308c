package uk.co.ixrerix.fizzy.controller.tools

/**
 * The mouse pointer that the GUI shows while a tool is current.
 */
enum class ToolCursor {
    DEFAULT, MOVE
}
