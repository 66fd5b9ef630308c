/*
 * Declares the target View renders into. View.drawShape wraps each shape in save and restore and
 * applies its transform. drawGeometry then sets line width, colours, cap, join, dashes and corner
 * radius from the shape's cells. drawPath then issues moveTo, each geometry part and closePath
 * between beginPath and endPath.
 */
package uk.co.ixrerix.fizzy.view

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MultiLineText
import uk.co.ixrerix.fizzy.model.Paint
import uk.co.ixrerix.fizzy.model.StrokeCap
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.Vector2

/**
 * Where shapes and handles are drawn: an SVG document, a canvas...
 * Paths are built between beginPath and endPath; save and restore bracket changes of style and transformation.
 */
interface DrawContext {

    fun lineColor(paint: Paint)
    fun fillColor(paint: Paint)
    fun lineWidth(width: Double)
    fun lineWidth(width: Dimension)
    /**
     * View passes dash lengths already converted with inDefaultUnits, so these are plain numbers
     * rather than Dimensions.
     */
    fun lineDashes(vararg dashes: Double)
    fun cornerRadius(radius: Dimension)
    fun strokeCap(strokeCap: StrokeCap)
    fun strokeJoin(strokeJoin: StrokeJoin)

    fun rotate(by: Angle)
    fun scale(by: Vector2)
    fun scale(by: Double)
    fun translate(by: Dimension2)
    fun translate(x: Dimension, y: Dimension)

    fun beginPath()
    /**
     * View.drawPath calls this from a finally block, so a path whose parts failed is still ended.
     * The flags come from whether the stroke and fill paints are visible.
     */
    fun endPath(stroke: Boolean, fill: Boolean)
    fun moveTo(point: Dimension2)
    fun closePath()
    fun lineTo(point: Dimension2)
    fun bezierCurveTo(c1: Dimension2, c2: Dimension2, end: Dimension2)
    fun roundedCorner(mid: Dimension2, point: Dimension2, radius: Dimension)

    fun multiLineText(multiLineText: MultiLineText, stroke: Boolean, fill: Boolean, clipStart: Dimension2, clipSize: Dimension2)
    fun multiLineText(multiLineText: MultiLineText, stroke: Boolean = false, fill: Boolean = true)

    fun clear()
    fun save()
    fun restore()
}
