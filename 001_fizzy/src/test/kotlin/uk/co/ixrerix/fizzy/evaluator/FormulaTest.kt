/*
 * Tests the formula evaluator against one page's context. It covers literals and units, operator
 * precedence, failure messages with their character index, method calls, and cells that
 * recalculate when the cells they read change. It also checks that loading a document reports each
 * bad cell and still links its other formulas. eval parses each formula with that context and
 * returns its value, and failure expects an EvaluationException.
 */
package uk.co.ixrerix.fizzy.evaluator

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Area
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Scratch
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.Units
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.util.FizzyJsonReader
import uk.co.ixrerix.fizzy.util.toFormula
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class FormulaTest {

    private val page = Page(Document())

    private fun eval(formula: String): Any = Evaluator(formula, page.context).parse().value

    private fun mm(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    private fun failure(formula: String) = assertFailsWith<EvaluationException> { eval(formula) }

    @Test
    fun lineSizeFollowsItsEnds() {
        // Size.x is the length from start to end, hypot(30,40)=50, and Size.y is the line width.
        val line = Shape1d.create(page)
        line.start.formula = "(0mm,0mm)"
        line.end.formula = "(30mm,40mm)"
        line.lineWidth.formula = "2mm"
        assertEquals(mm(50.0, 2.0), line.size.value)
        assertEquals(50.0, line.length.value.inDefaultUnits, 1e-9)
        line.end.formula = "(60mm,80mm)"
        assertEquals(mm(100.0, 2.0), line.size.value)
        assertEquals(100.0, line.length.value.inDefaultUnits, 1e-9)
    }

    @Test
    fun valuesUnitsAndLiterals() {
        assertEquals(mm(6.0, 8.0), eval("2 * (3mm,4mm)"))
        // Comparison works across units: an inch is 25.4mm, which is more than 20mm.
        assertEquals(true, eval("1inch > 20mm"))
        // 2m times 3m is an area, read back in square metres as 6.
        assertEquals(6.0, eval("(2m * 3m).m"))
        assertEquals(StrokeJoin.MITER, eval("STROKE_JOIN_MITER"))
        // toFormula escapes the quote and newline, and the evaluator reads them back to the same
        // string.
        assertEquals("a\"b\nc", eval("a\"b\nc".toFormula()))
        assertEquals("a\"b\nc", eval("\"a\\\"b\\nc\""))
        // Each value's own toFormula must evaluate back to an equal value.
        for (v in listOf(mm(-1.5, 20.25), Angle.degrees(30.0), Angle.radians(0.1), Vector2(0.5, -2.0), StrokeJoin.ROUND)) {
            assertEquals(v, eval(v.toFormula()))
        }
    }

    @Test
    fun ptFollowsPageScale() {
        // pt follows page scale: at 210x297mm 10pt is 10/72 inch, 3.5278mm, and doubling the page
        // size doubles it.
        page.pageSize.documentSize.value = mm(420.0, 594.0)
        val cell = DimensionExpression("10pt", page.context)
        assertEquals(7.0556, cell.value.inDefaultUnits, 1e-4)
        page.pageSize.documentSize.value = mm(210.0, 297.0)
        assertEquals(3.5278, cell.value.inDefaultUnits, 1e-4)
    }

    @Test
    fun operatorsPrecedenceAndUnaryMinus() {
        assertEquals(7.0, eval("1 + 2 * 3"))
        assertEquals(9.0, eval("(1 + 2) * 3"))
        // Division and subtraction associate to the left: (8/2)/2 and (10-2)-3.
        assertEquals(2.0, eval("8 / 2 / 2"))
        assertEquals(5.0, eval("10 - 2 - 3"))
        // Binary minus followed by unary minus: 2-(-3).
        assertEquals(5.0, eval("2--3"))
        assertEquals(-6.0, eval("-2 * 3"))
        // Comparison binds looser than +, so this is 3 < 4.
        assertEquals(true, eval("1 + 2 < 4"))
        assertEquals(Dimension(11.0), eval("1mm + 1cm"))
        assertEquals(Dimension(-6.0), eval("2 * -3mm"))
        assertEquals(mm(-1.0, -2.0), eval("-(1mm,2mm)"))
        // Dividing a Dimension2 by a Dimension cancels the units and gives a Vector2.
        assertEquals(Vector2(3.0, 4.0), eval("(3mm,4mm) / 1mm"))
        assertEquals(Dimension(5.0), eval("(3mm,4mm).Length"))
        assertEquals(Angle.degrees(-45.0), eval("-90deg / 2"))
        assertEquals("ab", eval("\"a\" + \"b\""))
    }

    @Test
    fun badFormulasFailWithReasonAndIndex() {
        // Indexes count from 0. Here 4 points at '>', whose Dimension and Double operands are
        // named in the message.
        val e = failure("1mm > 2")
        assertEquals(4, e.index)
        assertTrue(e.message!!.contains("'>'") && e.message!!.contains("Dimension") && e.message!!.contains("Double"), e.message)
        // 5 is the end of the five-character input.
        assertEquals(5, failure("(1mm,").index)
        val unknown = failure("1 + Foo")
        assertEquals(4, unknown.index)
        assertTrue(unknown.message!!.contains("Foo"))
        assertTrue(failure("2 * \"a\"").message!!.contains("'*'"))
        // Negating a string fails at the minus sign, index 0.
        assertEquals(0, failure("-\"a\"").index)
        assertEquals(4, failure("1mm Size").index)
        // Mixing a Dimension and a Double in a pair fails at the opening bracket.
        assertEquals(0, failure("(1mm,2)").index)
        // An unknown member fails at its name, just after the dot.
        assertEquals(6, failure("(1mm).Foo").index)
        failure("\"abc")
        failure("1 # 2")
        failure("(1mm,2mm")
        // A DimensionExpression whose value is not a Dimension throws, naming Dimension.
        assertTrue(assertFailsWith<RuntimeException> { DimensionExpression("2").value }.message!!.contains("Dimension"))
    }

    @Test
    fun methodsTakeArgLists() {
        assertEquals(Color.RED, eval("RGB(1, 0, 0)"))
        // The blue component of 2 comes back as 1.0.
        assertEquals(Color(0.0, 0.0, 1.0, 0.5), eval("RGBA(0, 0, 2, 0.5)"))
        assertEquals(3.0, eval("max(2, 1 + 2)"))
        assertEquals(Units.m, eval("(2m * 3m).units()"))
        // 6 square metres is 60000 square centimetres.
        assertEquals(60000.0, eval("(2m * 3m).inUnits(cm)"))
        assertEquals(Area(60000.0, Units.cm), eval("(2m * 3m).toUnits(cm)"))
        assertTrue(eval("lineWidth(\"box\")") is Dimension)
        assertFailsWith<RuntimeException> { eval("RGB(1, 0)") }
        // The bad first argument is reported as Argument #1.
        assertTrue(assertFailsWith<RuntimeException> { eval("max(\"a\", 1)") }.message!!.contains("Argument #1"))
    }

    @Test
    fun cellsRecalculateWhenWhatTheyReadChanges() {
        val box1 = Shape2d.create(page).also { page.children.add(it) }
        val box2 = Shape2d.create(page).also { page.children.add(it) }
        box1.size.formula = "(10mm,5mm)"
        // The scratch reads LineWidth, and the pin reads the scratch and Size, so a change to
        // either reaches the pin.
        box1.scratches.add(Scratch("w", "LineWidth * 3"))
        box1.lineWidth.formula = "1mm"
        box1.transform.pin.formula = "(Scratch(\"w\"),Size.y)"
        // w = 1mm*3 = 3mm and Size.y = 5mm.
        assertEquals(mm(3.0, 5.0), box1.transform.pin.value)
        box1.lineWidth.formula = "2mm"
        box1.size.formula = "(10mm,7mm)"
        assertEquals(mm(6.0, 7.0), box1.transform.pin.value)
        box1.scratches[0] = Scratch("w", "1mm")
        assertEquals(mm(1.0, 7.0), box1.transform.pin.value)

        // The text before " dependants" is saved here. After box2 stops reading box1 it must be
        // the same again, so dropping the formula leaves box1.size as it was before.
        val listening = box1.size.whyAlive().substringBefore(" dependants")
        box2.size.formula = "Shape${box1.id}.Size * 2"
        assertEquals(mm(20.0, 14.0), box2.size.value)
        // Collecting garbage here must not break the dependency: setting the value below still
        // reaches box2.
        System.gc()
        box1.size.value = mm(1.0, 2.0)
        assertEquals(mm(2.0, 4.0), box2.size.value)
        box2.size.formula = "(1mm,1mm)"
        assertEquals(mm(1.0, 1.0), box2.size.value)
        assertEquals(listening, box1.size.whyAlive().substringBefore(" dependants"))

        val matrixListening = box1.transform.fromLocalToPage.whyAlive().substringBefore(" dependants")
        box2.transform.pin.formula = "Shape${box1.id}.localToPage((0mm,0mm))"
        // box1 is now 1x2mm with its pin at (1,2), so its local origin is the pin minus half the
        // size, (0.5,1).
        assertEquals(mm(0.5, 1.0), box2.transform.pin.value)
        box2.transform.pin.formula = "(1mm,1mm)"
        assertEquals(matrixListening, box1.transform.fromLocalToPage.whyAlive().substringBefore(" dependants"))
    }

    @Test
    fun documentCellWithBadFormulaIsReported(@TempDir dir: File) {
        val file = File(dir, "bad.fizzy")
        // Shape 2 reads Shape1.Pin before shape 1 appears. Shape 1 has a truncated Size and an
        // unknown cell, and shape 2's End names Nope.
        file.writeText("""{ "name": "Bad", "pages": [{ "shapes": [
            { "type": "Shape1d", "id": 2, "cells": { "Start": "Shape1.Pin", "End": "(10mm,Nope)" } },
            { "type": "Shape2d", "id": 1, "cells": { "Size": "(1mm,", "Bogus": "1", "Pin": "(5mm,5mm)" } } ] }] }""")
        val err = ByteArrayOutputStream()
        val oldErr = System.err
        // Load errors go to System.err, which is captured here and put back in finally even if
        // loading throws.
        System.setErr(PrintStream(err, true))
        val document = try { FizzyJsonReader(file).load() } finally { System.setErr(oldErr) }
        val line = document.findShape(2) as Shape1d
        // Despite the bad cells, the load succeeds and the start resolves to shape 1's pin.
        assertEquals(mm(5.0, 5.0), line.start.value)
        System.gc()
        (document.findShape(1) as Shape2d).transform.pin.formula = "(7mm,7mm)"
        // After garbage collection the start still follows the pin.
        assertEquals(mm(7.0, 7.0), line.start.value)
        val report = err.toString()
        // Each report names the shape and cell as "Shape N, cell Name" followed by the reason.
        assertTrue(report.contains("Shape 1, cell Size") && report.contains("Unexpected end"), report)
        assertTrue(report.contains("Shape 1, cell Bogus: no such cell"), report)
        assertTrue(report.contains("Shape 2, cell End") && report.contains("Nope"), report)
    }
}
