package uk.co.ixrerix.fizzy.view

import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry

/**
 * Draws shapes onto a [DrawContext]. Subclasses choose which shapes [draw] draws.
 */
open class View(val dc: DrawContext) {

    open fun draw() {}

    /**
     * Draws the shape and its children within the shape's transformation.
     * A shape that fails (e.g. a bad formula) is reported, and the rest still draws.
     */
    fun drawShape(shape: Shape) {
        dc.save()
        try {
            shape.transform.apply(dc)
            try {
                if (shape is ShapeWithGeometry) drawGeometry(shape)
            } catch (e: Exception) {
                report(shape, e)
            }
            shape.children.forEach { drawShape(it) }
        } catch (e: Exception) {
            report(shape, e)
        }
        dc.restore()
    }

    private fun drawGeometry(shape: ShapeWithGeometry) {
        val stroke = shape.strokeColor.value
        val fill = shape.fillColor.value
        dc.lineWidth(shape.lineWidth.value)
        dc.lineColor(stroke)
        dc.fillColor(fill)
        dc.strokeCap(shape.strokeCap.value)
        dc.strokeJoin(shape.strokeJoin.value)
        dc.lineDashes(*shape.dashes.value.map { it.value.inDefaultUnits }.toDoubleArray())
        dc.cornerRadius(shape.cornerRadius.value)
        drawPath(dc, shape, stroke.isVisible, fill.isVisible)
    }

    private fun report(shape: Shape, e: Exception) {
        System.err.println("Cannot draw Shape${shape.id} : ${e.message}")
    }

    companion object {
        /**
         * Draws the outline of the shape's geometry in its local coordinates, each part from the point of the one before:
         * a line as one open path from its first point to its last, a 2D shape's outline as a closed path.
         */
        fun drawPath(dc: DrawContext, shape: ShapeWithGeometry, stroke: Boolean, fill: Boolean) {
            val parts = shape.geometry.parts
            if (parts.isEmpty()) return
            val open = shape is Shape1d
            dc.beginPath()
            try {
                dc.moveTo((if (open) parts.first() else parts.last()).point.value)
                parts.drop(if (open) 1 else 0).forEach { it.draw(dc) }
                if (!open) dc.closePath()
            } finally {
                dc.endPath(stroke, fill)
            }
        }
    }
}
