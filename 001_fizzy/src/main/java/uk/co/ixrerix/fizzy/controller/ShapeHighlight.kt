/*
 * Holds the shape that Controller.highlightShape points at and strokes its outline in translucent
 * orange. The constructor is private, so instances come from create, which takes a
 * ConnectionData's connectedToShape, or from NO_SHAPE_HIGHLIGHT, whose null shape draws nothing.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.view.DrawContext
import uk.co.ixrerix.fizzy.view.View

/**
 * Outlines the shape that a dragged line end (or pin) will connect to.
 */
class ShapeHighlight private constructor(val shape: Shape?) {

    fun draw(dc: DrawContext, scale: Double) {
        val shape = shape as? ShapeWithGeometry ?: return
        dc.save()
        applyTransforms(dc, shape)
        // Dividing by scale keeps the stroke about three pixels wide at any zoom; at scale 2 it is
        // 1.5 units.
        dc.lineWidth(3.0 / scale)
        dc.lineColor(COLOR)
        dc.fillColor(Color.TRANSPARENT)
        dc.lineDashes()
        View.drawPath(dc, shape, true, false)
        dc.restore()
    }

    /**
     * The recursion reaches the outermost parent shape first, so transforms are applied from
     * outside in.
     */
    private fun applyTransforms(dc: DrawContext, shape: Shape) {
        (shape.parent as? Shape)?.let { applyTransforms(dc, it) }
        shape.transform.apply(dc)
    }

    companion object {
        private val COLOR = Color(1.0, 0.5, 0.0, 0.7)
        val NO_SHAPE_HIGHLIGHT = ShapeHighlight(null)
        fun create(connectionData: ConnectionData) = ShapeHighlight(connectionData.connectedToShape)
    }
}
