/*
 * Checks that copying shapes to Clipboard and pasting them gives new shapes with fresh ids that
 * the document can find. Their formulas and values match the originals at copy time, but later
 * edits to either side stay separate. It also checks that a connected line keeps every cell
 * formula and its connection, and that copying an empty list empties the clipboard. Clipboard is
 * reached statically and so is shared between tests, which is why each test copies its own content
 * first.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.controlpoint.BetweenControlPoint
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import uk.co.ixrerix.fizzy.prop.PropExpression
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ClipboardTest {

    private val page = Page(Document())

    /**
     * A 20x10mm box pinned at (30,40): its geometry and its control point read Size, so both
     * follow any later size change.
     */
    private val box = Shape2d.create(page).apply {
        size.formula = "(20mm,10mm)"
        transform.pin.formula = "(30mm,40mm)"
        geometry.parts.addAll(LineTo("(Size.x,0mm)"), LineTo("Size"), LineTo("(0mm,0mm)"))
        controlPoints.add(BetweenControlPoint("(0mm,0mm)", "Size", "0.5"))
        page.children.add(this)
    }

    /**
     * Each clipboard entry is copied into the page and then added to its children, which is what
     * the page.children.size assertions count.
     */
    private fun paste(): List<Shape> = Clipboard.map { it.copyInto(page, false) }.onEach { page.children.add(it) }

    /**
     * Pairs each metadata cell name with its formula, or null for a cell that is not a
     * PropExpression, so two shapes can be compared cell by cell.
     */
    private fun formulas(shape: Shape) = shape.metaData().cells.map { it.name to (it.prop as? PropExpression<*>)?.formula }

    @Test
    fun pastedBoxIsAnIndependentCopy() {
        Clipboard.copy(listOf(box))
        // The box is changed after the copy and restored before the size comparison, so a copy
        // matching 20x10mm shows the clipboard kept what it had at copy time.
        box.size.formula = "(50mm,50mm)"
        val copy = paste().single() as Shape2d
        box.size.formula = "(20mm,10mm)"
        assertEquals(2, page.children.size)
        assertNotEquals(box.id, copy.id)
        assertSame(copy, page.document.findShape(copy.id))
        assertEquals(box.size.value, copy.size.value)
        assertEquals(box.transform.pin.value, copy.transform.pin.value)
        assertEquals(box.geometry.parts.map { it.point.formula }, copy.geometry.parts.map { it.point.formula })
        assertEquals(box.geometry.parts.map { it.point.value }, copy.geometry.parts.map { it.point.value })
        // Resizing the copy must leave the box alone while each shape's Size-based part and
        // control point follow its own size, e.g. the control point ends at half of 60x30,
        // (30,15).
        copy.size.formula = "(60mm,30mm)"
        assertEquals("(20mm,10mm)", box.size.formula)
        assertEquals(box.size.value, box.geometry.parts[1].point.value)
        assertEquals(copy.size.value, copy.geometry.parts[1].point.value)
        assertEquals(copy.size.value * 0.5, copy.controlPoints.single().point.value)
        assertEquals(box.size.value * 0.5, box.controlPoints.single().point.value)
        // A second paste of the same clipboard gives yet another id.
        assertNotEquals(copy.id, paste().single().id)
    }

    @Test
    fun pastedLineKeepsItsFormulas() {
        val line = Shape1d.create(page)
        line.start.formula = "(0mm,0mm)"
        // The end is tied to the box, so the copy must keep both the connectToShape formula and
        // the connected state.
        line.end.formula = "connectToShape(Shape${box.id},(20mm,10mm))"
        line.lineWidth.formula = "1mm"
        page.children.add(line)
        Clipboard.copy(listOf(line))
        val copy = paste().single() as Shape1d
        assertEquals(formulas(line), formulas(copy))
        assertTrue(copy.isEndConnected.value)
        assertEquals(line.end.value, copy.end.value)
    }

    @Test
    fun emptyCopyEmptiesTheClipboard() {
        Clipboard.copy(listOf(box))
        Clipboard.copy(emptyList())
        assertTrue(Clipboard.isEmpty())
        // Pasting an empty clipboard adds nothing, so the page still holds only the box.
        assertTrue(paste().isEmpty())
        assertEquals(1, page.children.size)
    }
}
