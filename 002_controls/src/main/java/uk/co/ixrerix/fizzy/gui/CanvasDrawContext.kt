/*
 * Implements DrawContext on a JavaFX GraphicsContext, turning model colours, widths, transforms,
 * paths and text into canvas calls. The scale is applied once in init, so every coordinate and
 * line width passed later stays in default units. A shape is drawn by beginPath, then moveTo,
 * lineTo, bezierCurveTo or roundedCorner, then endPath. save and restore nest the canvas state,
 * and clear briefly drops the transform to wipe the canvas in pixels.
 */
package uk.co.ixrerix.fizzy.gui

import javafx.geometry.VPos
import javafx.scene.canvas.GraphicsContext
import javafx.scene.shape.FillRule
import javafx.scene.shape.StrokeLineCap
import javafx.scene.shape.StrokeLineJoin
import javafx.scene.text.Font
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.MultiLineText
import uk.co.ixrerix.fizzy.model.Paint
import uk.co.ixrerix.fizzy.model.StrokeCap
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.view.DrawContext

/**
 * Draws onto a JavaFX canvas. Coordinates are in default units (mm); [scale] is pixels per mm.
 */
class CanvasDrawContext(val gc: GraphicsContext, val scale: Double) : DrawContext {

    init {
        // Scaling once here keeps every later coordinate, width and font size in mm. Stroke and
        // fill start transparent with no dashes, so nothing shows until lineColor or fillColor is
        // set.
        gc.setTransform(scale, 0.0, 0.0, scale, 0.0, 0.0)
        gc.fillRule = FillRule.EVEN_ODD
        // Text is placed by the top of each line, so a line's dy is the top of its text.
        gc.textBaseline = VPos.TOP
        gc.stroke = javafx.scene.paint.Color.TRANSPARENT
        gc.fill = javafx.scene.paint.Color.TRANSPARENT
        gc.setLineDashes()
    }

    /**
     * Only a plain Color maps across; any other Paint draws as transparent. JavaFX Color throws
     * for components outside 0 to 1.
     */
    private fun fx(paint: Paint) = if (paint is Color) {
        javafx.scene.paint.Color(paint.red, paint.green, paint.blue, paint.opacity)
    } else {
        javafx.scene.paint.Color.TRANSPARENT
    }

    override fun lineColor(paint: Paint) {
        gc.stroke = fx(paint)
    }

    override fun fillColor(paint: Paint) {
        gc.fill = fx(paint)
    }

    override fun lineWidth(width: Double) {
        gc.lineWidth = width
    }

    override fun lineWidth(width: Dimension) {
        // The width is in mm under the scaling transform, so 1mm at scale 3 strokes 3 pixels wide.
        gc.lineWidth = width.inDefaultUnits
    }

    override fun lineDashes(vararg dashes: Double) {
        gc.setLineDashes(*dashes)
    }

    override fun cornerRadius(radius: Dimension) {
    }

    override fun strokeCap(strokeCap: StrokeCap) {
        // Relies on the model's cap and join names matching the JavaFX constant names; valueOf
        // throws for any other name.
        gc.lineCap = StrokeLineCap.valueOf(strokeCap.name)
    }

    override fun strokeJoin(strokeJoin: StrokeJoin) {
        gc.lineJoin = StrokeLineJoin.valueOf(strokeJoin.name)
    }

    // As in SVGContext, a positive angle turns anticlockwise on the y-down page.
    override fun rotate(by: Angle) {
        // GraphicsContext.rotate turns clockwise for positive degrees, hence the minus.
        gc.rotate(-by.degrees)
    }

    override fun scale(by: Vector2) {
        gc.scale(by.x, by.y)
    }

    override fun scale(by: Double) {
        gc.scale(by, by)
    }

    override fun translate(by: Dimension2) {
        gc.translate(by.x.inDefaultUnits, by.y.inDefaultUnits)
    }

    override fun translate(x: Dimension, y: Dimension) {
        gc.translate(x.inDefaultUnits, y.inDefaultUnits)
    }

    override fun beginPath() {
        gc.beginPath()
    }

    override fun endPath(stroke: Boolean, fill: Boolean) {
        // The fill goes first so that it does not cover the inner half of the stroke.
        if (fill) gc.fill()
        if (stroke) gc.stroke()
    }

    override fun moveTo(point: Dimension2) {
        gc.moveTo(point.x.inDefaultUnits, point.y.inDefaultUnits)
    }

    override fun closePath() {
        gc.closePath()
    }

    override fun lineTo(point: Dimension2) {
        gc.lineTo(point.x.inDefaultUnits, point.y.inDefaultUnits)
    }

    override fun bezierCurveTo(c1: Dimension2, c2: Dimension2, end: Dimension2) {
        gc.bezierCurveTo(
            c1.x.inDefaultUnits, c1.y.inDefaultUnits,
            c2.x.inDefaultUnits, c2.y.inDefaultUnits,
            end.x.inDefaultUnits, end.y.inDefaultUnits
        )
    }

    override fun roundedCorner(mid: Dimension2, point: Dimension2, radius: Dimension) {
        // Canvas arcTo heads toward mid and then toward point, rounding the corner at mid with the
        // given radius.
        gc.arcTo(mid.x.inDefaultUnits, mid.y.inDefaultUnits, point.x.inDefaultUnits, point.y.inDefaultUnits, radius.inDefaultUnits)
    }

    override fun multiLineText(multiLineText: MultiLineText, stroke: Boolean, fill: Boolean, clipStart: Dimension2, clipSize: Dimension2) {
        // save and restore limit the clip to this text. beginPath here drops any path still being
        // built, so this call belongs between paths.
        gc.save()
        gc.beginPath()
        gc.rect(clipStart.x.inDefaultUnits, clipStart.y.inDefaultUnits, clipSize.x.inDefaultUnits, clipSize.y.inDefaultUnits)
        gc.clip()
        multiLineText(multiLineText, stroke, fill)
        gc.restore()
    }

    override fun multiLineText(multiLineText: MultiLineText, stroke: Boolean, fill: Boolean) {
        // The font size is in canvas units, which the scale makes mm.
        gc.font = Font.font(multiLineText.font.fontDetails.fontFamily, multiLineText.font.fontSize)
        for (line in multiLineText.lines) {
            if (fill) gc.fillText(line.text, line.dx.inDefaultUnits, line.dy.inDefaultUnits)
            if (stroke) gc.strokeText(line.text, line.dx.inDefaultUnits, line.dy.inDefaultUnits)
        }
    }

    override fun clear() {
        gc.save()
        // The identity transform makes clearRect cover the whole canvas in pixels, whatever scale
        // or rotation is active; restore brings the transform back.
        gc.setTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0)
        gc.clearRect(0.0, 0.0, gc.canvas.width, gc.canvas.height)
        gc.restore()
    }

    override fun save() {
        gc.save()
    }

    override fun restore() {
        gc.restore()
    }
}
