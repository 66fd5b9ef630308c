/*
 * Turns DrawContext calls into SVG markup written through a SimpleXML writer. Style and transform
 * calls only change the current SVGState; nothing is written until a path or text is drawn, when
 * useTransformation wraps the pending transforms in a new g element and endPath or multiLineText
 * writes the style taken from the state. save pushes a copy of the state, and restore pops it and
 * closes every group opened since. begin must be called before any drawing, and end closes the
 * open groups and the root and returns the document text.
 */
package uk.co.ixrerix.fizzy.view

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.FFont
import uk.co.ixrerix.fizzy.model.MultiLineText
import uk.co.ixrerix.fizzy.model.Paint
import uk.co.ixrerix.fizzy.model.StrokeCap
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.util.SimpleXML
import java.util.Locale

class SVGContext : DrawContext {

    /**
     * States pushed by save and popped by restore; a restore with no matching save calls
     * removeAt(-1), which throws IndexOutOfBoundsException.
     */
    private val stateStack = ArrayList<SVGState>()
    /**
     * Number of g elements currently open: useTransformation raises it, and only restore and end
     * lower it as they close groups.
     */
    private var transformGroupCount = 0
    private var state = SVGState()
    /**
     * Path data being built; it is non-null only between beginPath and endPath, which is how both
     * methods and appendPath detect nesting or a missing beginPath.
     */
    private var path: StringBuffer? = null

    private val xml = SimpleXML()

    override fun lineColor(paint: Paint) {
        state.strokeColor(paint)
    }

    override fun fillColor(paint: Paint) {
        state.fillColor(paint)
    }

    override fun lineWidth(width: Double) {
        state.strokeWidth(width)
    }

    override fun lineWidth(width: Dimension) {
        state.strokeWidth(width.inDefaultUnits)
    }

    override fun lineDashes(vararg dashes: Double) {
        state.lineDashes(*dashes)
    }

    override fun cornerRadius(radius: Dimension) {
    }

    override fun strokeCap(strokeCap: StrokeCap) {
        state.strokeCap(strokeCap)
    }

    override fun strokeJoin(strokeJoin: StrokeJoin) {
        state.strokeJoin(strokeJoin)
    }

    override fun rotate(by: Angle) {
        state.rotate(by)
    }

    override fun scale(by: Vector2) {
        state.scale(by)
    }

    override fun scale(by: Double) {
        state.scale(by)
    }

    /**
     * Translations are converted to default units and accumulated in the state, not written at
     * once.
     */
    override fun translate(by: Dimension2) {
        state.translate(by.x.inDefaultUnits, by.y.inDefaultUnits)
    }

    override fun translate(x: Dimension, y: Dimension) {
        state.translate(x.inDefaultUnits, y.inDefaultUnits)
    }

    override fun beginPath() {
        // Transforms are flushed first so that any new g tag opens before the path tag and the
        // path nests inside it.
        state.useTransformation()
        if (path != null) {
            throw RuntimeException("Already within a path")
        }
        // Only the tag is opened here; its style and d attributes are added by endPath once the
        // data is complete.
        xml.beginTag("path")
        path = StringBuffer()
    }

    /**
     * The style attribute is written here, so a stroke or fill that is not asked for is "none".
     */
    override fun endPath(stroke: Boolean, fill: Boolean) {
        val p = path ?: throw RuntimeException("Not within a path")
        xml.attribute("style", state.getStyle(stroke, fill))
        xml.attribute("d", p.toString())
        // Clearing the buffer is what allows the next beginPath to succeed.
        path = null
        xml.endTag()
    }

    /**
     * Joins commands with single spaces, so moveTo at (0,0) then lineTo at (10,5), in default
     * units, gives "M 0.0,0.0 L 10.0,5.0".
     */
    private fun appendPath(item:String) {
        val p = path ?: throw RuntimeException( "Attempted to draw outside of beginPath() .. endPath()" )
        if (p.isNotEmpty()) {
            p.append(" ")
        }
        p.append(item)
    }

    override fun moveTo(point: Dimension2) {
        appendPath("M ${point.x.inDefaultUnits},${point.y.inDefaultUnits}")
        // The end point is kept so that roundedCorner can work out the direction of the incoming
        // edge.
        prevPoint = point
    }

    override fun closePath() {
        appendPath("Z")
    }

    override fun lineTo(point: Dimension2) {
        appendPath("L ${point.x.inDefaultUnits},${point.y.inDefaultUnits}")
        prevPoint = point
    }

    override fun bezierCurveTo(c1: Dimension2, c2: Dimension2, end: Dimension2) {
        appendPath(
                "C ${c1.x.inDefaultUnits},${c1.y.inDefaultUnits}"
                        + " ${c2.x.inDefaultUnits},${c2.y.inDefaultUnits}"
                        + " ${end.x.inDefaultUnits},${end.y.inDefaultUnits}"
        )
        prevPoint = end
    }

    /**
     * Starts at the origin and is not reset by beginPath, so a roundedCorner before any moveTo
     * measures its incoming edge from the origin or from the previous path's last point.
     */
    private var prevPoint = Dimension2.ZERO_mm;

    /**
     * Draws a line to where the arc touches the incoming edge, then an arc of the given radius
     * to where it touches the outgoing edge.
     */
    override fun roundedCorner(mid: Dimension2, point: Dimension2, radius: Dimension) {
        // a and b are unit directions of the incoming and outgoing edges, and theta is half the
        // angle between them.
        val a = mid.minus(prevPoint).normalise()
        val b = point.minus(mid).normalise()
        val theta = a.angle().minus(b.angle()).div(2.0)
        val midV = Vector2(mid.x.inDefaultUnits, mid.y.inDefaultUnits)
        // Distance from the corner to each tangent point along its edge; for a right-angle turn
        // the tangent of the half-angle has magnitude 1, so each tangent point lies one radius
        // from mid.
        val opp = radius.inDefaultUnits * Math.tan(theta.radians)
        val t1 = midV.minus(a.times(opp))
        val t2 = midV.plus(b.times(opp))
        appendPath("L ${t1.x},${t1.y} ")

        // SVG arc with equal radii, no rotation, small-arc flag 0 and sweep flag 1, ending at the
        // outgoing tangent point.
        appendPath("A ${radius.inDefaultUnits} ${radius.inDefaultUnits} 0 0 1 ${t2.x},${t2.y}")
        // The arc end becomes the new previous point, rebuilt as dimensions from the default-unit
        // numbers.
        prevPoint = Dimension2(Dimension(t2.x), Dimension(t2.y))
    }

    override fun multiLineText(multiLineText: MultiLineText, stroke: Boolean, fill: Boolean, clipStart: Dimension2, clipSize: Dimension2) {
        // The clip arguments are not used; the text is drawn as it would be without them.
        multiLineText(multiLineText, stroke, fill)
    }

    override fun multiLineText(multiLineText: MultiLineText, stroke: Boolean, fill: Boolean) {
        state.useTransformation()
        xml.beginTag("text", true)
        xml.attribute("style", state.getTextStyle(multiLineText.font, stroke, fill))

        for (line in multiLineText.lines) {
            xml.beginTag("tspan", true)
            // Each line is placed at its own offsets, and dy of 1em moves it down by one font size
            // from that y.
            xml.attribute("x", "${line.dx.inDefaultUnits}")
            xml.attribute("y", "${line.dy.inDefaultUnits}")
            xml.attribute("dy", "1em")
            xml.text(line.text)
            xml.endTag("tspan", true)
        }
        xml.endTag("text")
    }

    override fun clear() {
    }

    override fun save() {
        // The live state object keeps changing after this; the copy holds the values to return to.
        stateStack.add(state.copy())
    }

    override fun restore() {
        state = stateStack.removeAt(stateStack.size - 1)
        // Close off any transform groups that should have been closed by now.
        while (transformGroupCount > state.currentTransformGroupCount) {
            transformGroupCount--
            xml.endTag("g")
        }
    }


    fun begin() {
        // The root is sized 210 by 297 mm with a viewBox of the same numbers, so one user unit is
        // one millimetre; its attributes must be written while the tag is still open.
        xml.beginTag("svg")
        xml.attribute("xmlns", "http://www.w3.org/2000/svg")
        xml.attribute("width", "210mm")
        xml.attribute("height", "297mm");
        xml.attribute("viewBox", "0 0 210 297");
        xml.attribute("version", "1.1")
    }


    fun end(): String {
        // Every group still open is closed before the root, so unbalanced save and restore calls
        // still give well-formed markup.
        while (transformGroupCount > 0) {
            transformGroupCount--
            xml.endTag("g")
        }
        xml.endTag("svg")
        return xml.toString()
    }


    /**
     * Inner, so each state reads and updates the outer transformGroupCount and writes to the same
     * xml writer.
     */
    inner class SVGState {

        /**
         * Transform list built up since the last group was opened and not yet written.
         */
        private var transformations = StringBuffer()
        /**
         * Sum of translations not yet written: translate(1,2) then translate(3,4) leave (4,6),
         * later written once as "translate(4.0 6.0)".
         */
        private var pendingTranslation = Vector2.ZERO

        /**
         * Taken from the outer count when the state is built, and updated whenever this state
         * opens a group.
         */
        var currentTransformGroupCount = transformGroupCount
        private var strokeCap = StrokeCap.ROUND
        private var strokeJoin = StrokeJoin.ROUND
        private var strokeColor: Paint = Color.TRANSPARENT
        private var fillColor: Paint = Color.TRANSPARENT
        private var strokeWidth = 0.0
        private val dashes = ArrayList<Double>()

        /**
         * The copy takes the style and the transformations not yet written, so they still apply after restore(). It
         * records how many groups are open now, so that restore() can close later ones.
         */
        fun copy(): SVGState {
            val copy = SVGState()
            copy.transformations.append(this.transformations)
            copy.pendingTranslation = this.pendingTranslation
            copy.currentTransformGroupCount = transformGroupCount
            copy.strokeCap = this.strokeCap
            copy.strokeJoin = this.strokeJoin
            copy.strokeColor = this.strokeColor
            copy.fillColor = this.fillColor
            copy.strokeWidth = this.strokeWidth
            copy.dashes.addAll(this.dashes)
            return copy
        }

        fun rotate(by: Angle) {
            // The degrees are negated, so an angle of 30 degrees writes rotate(-30.0).
            addTransformation("rotate(${-by.degrees})")
        }

        fun scale(by: Vector2) {
            // Identity scales add nothing and do not flush the pending translation.
            if (by.x != 1.0 || by.y != 1.0) {
                addTransformation("scale(${by.x} ${by.y})")
            }
        }

        fun scale(by: Double) {
            if (by != 1.0) {
                addTransformation("scale($by)")
            }
        }

        fun translate(x: Double, y: Double) {
            if (x != 0.0 || y != 0.0) {
                pendingTranslation = pendingTranslation.plus(Vector2(x, y))
            }
        }

        /**
         * The pending translation is written before the item, keeping calls in order:
         * translate(5,0) then rotate by 90 degrees gives "translate(5.0 0.0) rotate(-90.0)".
         */
        private fun addTransformation(item: String) {
            if (transformations.isNotBlank()) {
                transformations.append(" ")
            }
            if (pendingTranslation != Vector2.ZERO) {
                transformations.append("translate(${pendingTranslation.x} ${pendingTranslation.y}) ")
                pendingTranslation = Vector2.ZERO
            }
            transformations.append(item)
        }

        fun useTransformation() {
            if (pendingTranslation != Vector2.ZERO) {
                // An empty item flushes the pending translation on its own, leaving a trailing
                // space in the list.
                addTransformation("")
            }
            if (transformations.length > 0) {
                // The group stays open until restore or end closes it, so later drawing nests
                // inside it and transforms combine by nesting.
                xml.beginTag("g")
                xml.attribute("transform", transformations.toString())
                transformations = StringBuffer()
                currentTransformGroupCount = ++transformGroupCount
            }
        }

        fun strokeColor(paint: Paint) {
            strokeColor = paint
        }

        fun fillColor(paint: Paint) {
            fillColor = paint
        }

        fun strokeWidth(width: Double) {
            strokeWidth = width
        }

        fun lineDashes(vararg dashes: Double) {
            // Replaces the pattern rather than extending it; a call with no values clears the
            // dashes.
            this.dashes.clear()
            for (d in dashes) {
                this.dashes.add(d)
            }
        }

        fun strokeCap(strokeCap: StrokeCap) {
            this.strokeCap = strokeCap
        }

        fun strokeJoin(strokeJoin: StrokeJoin) {
            this.strokeJoin = strokeJoin
        }

        /**
         * Builds the style for paths; stroke and fill colour and opacity are written only for
         * Color paints, so other Paint types leave those properties out.
         */
        fun getStyle(stroke: Boolean, fill: Boolean): String {
            val buffer = StringBuffer()
            buffer.append("fill-rule:evenodd;")
            buffer.append("stroke-width:${strokeWidth};")
            buffer.append("stroke-linecap:${strokeCap.name.lowercase(Locale.getDefault())};")
            buffer.append("stroke-linejoin:${strokeJoin.name.lowercase(Locale.getDefault())};")

            strokeColor.let { sc ->
                if (!stroke) {
                    buffer.append("stroke:none;")
                } else if (sc is Color) {
                    buffer.append("stroke:${sc.toHashRGB()};")
                    buffer.append("stroke-opacity:${sc.opacity};")
                }
            }
            // The dash array depends on the stroke paint being visible, not on the stroke flag.
            if (strokeColor.isVisible && dashes.isNotEmpty()) {
                buffer.append("stroke-dasharray: ${dashes.joinToString(",") { it.toString() }};")
            }

            fillColor.let { fc ->
                if (!fill) {
                    buffer.append("fill:none;")
                } else if (fc is Color) {
                    buffer.append("fill:${fc.toHashRGB()};")
                    buffer.append("fill-opacity:${fc.opacity};")
                }
            }

            return buffer.toString()
        }

        /**
         * Like getStyle but adds the font settings, writes stroke settings only when stroking, and
         * writes neither a fill opacity nor a dash array.
         */
        fun getTextStyle(font: FFont, stroke: Boolean, fill: Boolean): String {
            val fontDetails = font.fontDetails
            val buffer = StringBuffer()
            buffer.append("font-family:${fontDetails.fontFamily};")
            buffer.append("font-style:${fontDetails.svgStyle()};")
            buffer.append("font-weight:${fontDetails.weight()};")

            buffer.append("font-size:${font.fontSize};")

            if (stroke) {
                buffer.append("stroke-width:${strokeWidth};")
                buffer.append("stroke-linecap:${strokeCap.name.lowercase(Locale.getDefault())};")
                buffer.append("stroke-linejoin:${strokeJoin.name.lowercase(Locale.getDefault())};")
                if (strokeColor is Color) {
                    val sc = strokeColor as Color
                    buffer.append("stroke:${sc.toHashRGB()};")
                    buffer.append("stroke-opacity:${sc.opacity};")
                }
            } else {
                buffer.append("stroke:none;")
            }
            if (fill) {
                if (fillColor is Color) {
                    buffer.append("fill:${(fillColor as Color).toHashRGB()};")
                }
            } else {
                buffer.append("fill:none;")
            }

            return buffer.toString()

        }

    }

}
