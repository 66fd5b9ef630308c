/*
 * Checks the stroke cap and join pickers against a MainWindow that is built but never shown. Each
 * test makes 40mm by 20mm boxes, selects them, fires a picker's menu item or calls pick, and then
 * checks the shapes' values, the undo history and the button icon.
 */
package uk.co.ixrerix.fizzy.gui

import javafx.scene.Node
import javafx.scene.image.ImageView
import javafx.stage.Stage
import uk.co.ixrerix.fizzy.FizzyApp
import uk.co.ixrerix.fizzy.gui.controls.StrokeCapPicker
import uk.co.ixrerix.fizzy.gui.controls.StrokeJoinPicker
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.StrokeCap
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class StrokePickersTest {

    private fun box(page: Page) = Shape2d.create(page).apply {
        size.formula = "(40mm,20mm)"
        transform.pin.formula = "(50mm,50mm)"
        geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(Size.x,0mm)"), LineTo("Size"), LineTo("(0mm,Size.y)"))
        page.children.add(this)
    }

    private fun icon(node: Node?) = (node as ImageView).image.url

    @Test
    fun joinPickOverTwoBoxesIsOneUndoStep() = onFx {
        val document = Document()
        val page = Page(document)
        val a = box(page).apply { strokeJoin.formula = "STROKE_JOIN_MITER" }
        val b = box(page).apply { strokeJoin.formula = "STROKE_JOIN_BEVEL" }
        val window = MainWindow(Stage(), document)
        val picker = StrokeJoinPicker(window).apply { build() }
        window.controller!!.selection.addAll(a, b)
        picker.button.items.first { it.text == "round" }.fire()
        assertEquals(listOf(StrokeJoin.ROUND, StrokeJoin.ROUND), listOf(a.strokeJoin.value, b.strokeJoin.value))
        document.history.undo()
        assertEquals(listOf(StrokeJoin.MITER, StrokeJoin.BEVEL), listOf(a.strokeJoin.value, b.strokeJoin.value))
        // With nothing left to undo, the change to both boxes must have been one step.
        assertFalse(document.history.canUndo())
    }

    @Test
    fun capIconFollowsSelectionAndNoDocumentDoesNothing() = onFx {
        val document = Document()
        val box = box(Page(document)).apply { strokeCap.formula = "STROKE_CAP_SQUARE" }
        val window = MainWindow(Stage(), document)
        val caps = StrokeCapPicker(window).apply { build() }
        val joins = StrokeJoinPicker(window).apply { build() }
        window.controller!!.selection.add(box)
        val square = icon(FizzyApp.graphic("icons/stroke-cap-square.png"))
        assertEquals(square, icon(caps.button.graphic))
        // The box's join was never set, yet the join icon shows round.
        assertEquals(icon(FizzyApp.graphic("icons/stroke-join-round.png")), icon(joins.button.graphic))

        // With no document, picks through a menu item or through pick must leave the shapes, the
        // icon and the history unchanged.
        window.document = null
        caps.button.items.first { it.text == "butt" }.fire()
        joins.pick(StrokeJoin.MITER)
        assertEquals(StrokeCap.SQUARE, box.strokeCap.value)
        assertEquals(StrokeJoin.ROUND, box.strokeJoin.value)
        assertEquals(square, icon(caps.button.graphic))
        assertFalse(document.history.canUndo())
    }
}
