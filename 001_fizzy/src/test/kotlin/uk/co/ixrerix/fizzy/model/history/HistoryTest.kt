/*
 * Checks the undo history. A drag of several selected shapes is one undo step, and each remove
 * change puts the same item back at its index on undo. Nested batches collapse into one step, and
 * a new change clears redo.
 */
package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.CustomProperty
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Scratch
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.SnapPoint
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class HistoryTest {

    private fun mm(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    /**
     * A 40mm square pinned where asked, outlined by LineTo parts whose points refer to Size, and
     * added to the page.
     */
    private fun box(page: Page, pin: String) = Shape2d.create(page).apply {
        size.formula = "(40mm,40mm)"
        transform.pin.formula = pin
        geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(Size.x,0mm)"), LineTo("Size"), LineTo("(0mm,Size.y)"), LineTo("(0mm,0mm)"))
        page.children.add(this)
    }

    @Test
    fun moveIsOneUndoStep() {
        val page = Page(Document())
        val a = box(page, "(50mm,50mm)")
        val b = box(page, "(150mm,50mm)")
        val controller = Controller(page)
        // The press on a selects it; the isAdjust press adds b, keeping the order a, b.
        controller.onMousePressed(CMouseEvent(mm(50.0, 50.0)))
        controller.onMousePressed(CMouseEvent(mm(150.0, 50.0), isAdjust = true))
        controller.onMouseReleased(CMouseEvent(mm(150.0, 50.0)))
        assertEquals(listOf(a, b), controller.selection.toList())
        controller.onMousePressed(CMouseEvent(mm(150.0, 50.0)))
        // Dragging b by (10mm,7mm) moves both selected shapes by the same offset.
        controller.onMouseDragged(CMouseEvent(mm(155.0, 52.0)))
        controller.onMouseDragged(CMouseEvent(mm(160.0, 57.0)))
        controller.onMouseReleased(CMouseEvent(mm(160.0, 57.0)))
        val history = page.document.history
        assertEquals(mm(60.0, 57.0), a.transform.pin.value)
        assertEquals(mm(160.0, 57.0), b.transform.pin.value)
        // One undo restores both pins and leaves nothing else to undo, so the press, the two drags
        // and the release made a single step.
        history.undo()
        assertEquals(mm(50.0, 50.0), a.transform.pin.value)
        assertEquals(mm(150.0, 50.0), b.transform.pin.value)
        assertFalse(history.canUndo())
        history.redo()
        assertEquals(mm(60.0, 57.0), a.transform.pin.value)
        assertEquals(mm(160.0, 57.0), b.transform.pin.value)
    }

    /**
     * Needs at least two items. Removes the item at index 1, then checks that undo puts back that
     * very object at index 1 and redo takes it out again.
     */
    private fun <T> checkRemove(history: History, list: List<T>, change: () -> Change) {
        val item = list[1]
        val size = list.size
        history.makeChange(change())
        assertEquals(size - 1, list.size)
        assertFalse(list.contains(item))
        history.undo()
        assertSame(item, list[1])
        assertEquals(size, list.size)
        history.redo()
        assertFalse(list.contains(item))
    }

    @Test
    fun removeChangesUndoAndRedo() {
        val document = Document()
        val shape = box(Page(document), "(50mm,50mm)")
        val history = document.history
        checkRemove(history, shape.geometry.parts) { RemoveGeometryPart(shape, 1) }
        shape.scratches.addAll(Scratch("a", "1"), Scratch("b", "Size.x"), Scratch("c", "3"))
        checkRemove(history, shape.scratches) { RemoveScratch(shape, 1) }
        shape.snapPoints.addAll(SnapPoint("a", "Size"), SnapPoint("b", "Size*0.5"), SnapPoint("c", "(0mm,0mm)"))
        checkRemove(history, shape.snapPoints) { RemoveSnapPoint(shape, 1) }
        document.customProperties.addAll(CustomProperty("a", "1"), CustomProperty("b", "2"), CustomProperty("c", "3"))
        checkRemove(history, document.customProperties) { RemoveCustomProperty(document.customProperties, 1) }
        // Each remove was left redone, so four undos bring all the items back. Scratch b is Size.x
        // = 40mm, snap point b is Size*0.5 = (20mm,20mm), and part 1 is (Size.x,0mm) = (40mm,0mm).
        repeat(4) { history.undo() }
        // Items put back still evaluate in their shape.
        assertEquals("b", document.customProperties[1].name.value)
        assertEquals(Dimension(40.0), shape.scratches[1].data.value)
        assertEquals(mm(20.0, 20.0), shape.snapPoints[1].point.value)
        assertEquals(mm(40.0, 0.0), shape.geometry.parts[1].point.value)
    }

    @Test
    fun batchesAndRedoSteps() {
        val history = History()
        val a = DimensionExpression("1mm")
        val b = DimensionExpression("1mm")
        // Undo, redo and endBatch on an empty history do nothing, and an empty batch leaves
        // nothing to undo.
        history.undo()
        history.redo()
        history.endBatch()
        history.beginBatch()
        history.endBatch()
        assertFalse(history.canUndo())
        history.beginBatch()
        history.makeChange(ChangeExpression(a, "2mm"))
        // The nested batch ends without closing the outer one, so nothing is undoable until the
        // outer endBatch.
        history.beginBatch()
        history.makeChange(ChangeProp(b, Dimension(3.0)))
        history.endBatch()
        assertFalse(history.canUndo())
        history.makeChange(ChangeExpressions(listOf(a to "4mm", b to "5mm")))
        history.endBatch()
        // The whole outer batch undoes as one step, putting both expressions back to 1mm; a second
        // undo finds nothing to undo.
        history.undo()
        assertEquals(listOf("1mm", "1mm"), listOf(a.formula, b.formula))
        assertFalse(history.canUndo())
        history.undo()
        assertEquals("1mm", a.formula)
        history.redo()
        // Redo replays the batch, so its last change sets 4mm and 5mm.
        assertEquals(listOf(4.0, 5.0), listOf(a.value.inDefaultUnits, b.value.inDefaultUnits))
        history.undo()
        // A new change after an undo clears redo, so the redo below does nothing and b keeps 1mm.
        history.makeChange(ChangeExpression(a, "6mm"))
        assertFalse(history.canRedo())
        history.redo()
        assertEquals("6mm", a.formula)
        assertEquals("1mm", b.formula)
        history.undo()
        assertEquals("1mm", a.formula)
        assertTrue(history.canRedo())
    }
}
