/*
 * Checks loading .fizzy JSON files. The example document's shapes, geometry, control point and
 * glued line come back with the right values. A second file with named control points, scratches
 * and snap points resolves references across shapes, and it reports bad formulas on stderr without
 * failing the load. A final drag shows a loaded snap point pulling a pin onto it.
 */
package uk.co.ixrerix.fizzy.util

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.controlpoint.BetweenControlPoint
import uk.co.ixrerix.fizzy.model.geometry.ArcTo
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class FizzyJsonReaderTest {

    private fun mm(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    // The document, and what loading it printed on stderr.
    private fun load(file: File): Pair<Document, String> {
        val err = ByteArrayOutputStream()
        val oldErr = System.err
        // System.err is shared by the whole process, so it is put back in finally even when load
        // throws.
        System.setErr(PrintStream(err))
        try {
            return FizzyJsonReader(file).load() to err.toString()
        } finally {
            System.setErr(oldErr)
        }
    }

    @Test
    fun readmeExampleLoads() {
        // The path is relative to the working directory; an empty stderr means the loader reported
        // no problems.
        val (document, err) = load(File("../examples/example.fizzy"))
        assertEquals("", err)
        assertEquals("Example", document.name.value)
        val (box, line) = document.pages.single().children
        assertIs<Shape2d>(box)
        assertIs<Shape1d>(line)
        assertEquals(mm(40.0, 20.0), box.size.value)
        assertEquals(mm(80.0, 60.0), box.transform.pin.value)
        assertEquals(4, box.geometry.parts.size)
        val arc = assertIs<ArcTo>(box.geometry.parts[3])
        assertEquals(Dimension(8.0), arc.segmentHeight.value)
        assertEquals(Dimension2.ZERO_mm, arc.point.value)
        val cp = assertIs<BetweenControlPoint>(box.controlPoints.single())
        assertEquals(mm(10.0, 20.0), cp.point.value)
        assertTrue(line.isEndConnected.value)
        assertSame(box, line.endConnectedShape.value)
        assertEquals(mm(80.0, 60.0), line.end.value)
        assertEquals(Dimension(1.0), line.lineWidth.value)
        // The line's end is glued to the box pin, so moving the pin to (90mm,60mm) moves the end
        // with it.
        box.transform.pin.formula = "(90mm,60mm)"
        assertEquals(mm(90.0, 60.0), line.end.value)
    }

    @TempDir
    lateinit var dir: File

    @Test
    fun namedControlPointsScratchesAndSnapPoints() {
        // Four LineTo parts tracing the Size rectangle, used by both shapes.
        val rect = """[ { "type": "LineTo", "cells": { "Point": "(0mm,0mm)" } }, { "type": "LineTo", "cells": { "Point": "(Size.x,0mm)" } },
            { "type": "LineTo", "cells": { "Point": "Size" } }, { "type": "LineTo", "cells": { "Point": "(0mm,Size.y)" } } ]"""
        // Shape 2's scratch "1mm+" and snap point "(1mm" are malformed. Each is reported with the
        // file, shape id and name, and the rest of the file still loads.
        val file = File(dir, "named.fizzy").apply { writeText("""{ "pages": [ { "shapes": [
            { "type": "Shape2d", "id": 1, "cells": { "Pin": "(50mm,50mm)", "Size": "(40mm,20mm)" }, "geometry": $rect,
              "controlPoints": [ { "type": "BetweenControlPoint", "name": "A",
                "cells": { "Start": "(0mm,0mm)", "End": "(Size.x,0mm)", "Along": "0.25" } } ],
              "scratches": { "gap": "5mm" }, "snapPoints": { "dock": "(10mm,5mm)" } },
            { "type": "Shape2d", "id": 2, "geometry": $rect, "scratches": { "bad": "1mm+" }, "snapPoints": { "worse": "(1mm" },
              "cells": { "Size": "(10mm,10mm)",
              "LineWidth": "Shape1.Scratch(\"gap\")", "Pin": "Shape1.localToPage(Shape1.ControlPoint(\"A\").Point)" } } ] } ] }""") }
        val (document, err) = load(file)
        assertTrue("$file: Shape 2 scratch bad: " in err && "$file: Shape 2 snap point worse: " in err, err)
        val (_, second) = document.pages[0].children
        // Scratch gap gives 5mm. Control point A at along 0.25 of (0mm,0mm) to (40mm,0mm) is local
        // (10mm,0mm), which on Shape 1, pinned at (50mm,50mm) with size (40mm,20mm), is page
        // (40mm,40mm).
        assertEquals(Dimension(5.0), second.lineWidth.value)
        assertEquals(mm(40.0, 40.0), second.transform.pin.value)

        // At 3 pixels per mm, the pin dragged to 1mm from the dock (40mm,45mm) snaps onto it.
        val controller = Controller(document.pages[0])
        controller.onMousePressed(CMouseEvent(mm(40.0, 40.0), scale = 3.0))
        controller.onMouseDragged(CMouseEvent(mm(40.0, 44.0), scale = 3.0))
        controller.onMouseReleased(CMouseEvent(mm(40.0, 44.0), scale = 3.0))
        assertEquals(mm(40.0, 45.0), second.transform.pin.value)
    }
}
