/*
 * Holds the shared fixture for controller tests and tests the select tool. ControllerTestBase
 * builds rectangles on one page and turns a list of points into press, drag and release events
 * carrying the adjust, constrain and scale flags. SelectToolTest checks moving, snapping,
 * resizing, rotating, pin connections and selection, mostly through the page coordinates a box
 * ends up at. Each box is pinned at its centre unless its locPin changes, and the expected
 * coordinates rely on that.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.controller.handle.RotationHandle
import uk.co.ixrerix.fizzy.controller.tools.MoveShapesTool
import uk.co.ixrerix.fizzy.controller.tools.SelectTool
import uk.co.ixrerix.fizzy.model.*
import uk.co.ixrerix.fizzy.model.controlpoint.ControlPoint
import uk.co.ixrerix.fizzy.model.controlpoint.ControlPointType
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import uk.co.ixrerix.fizzy.prop.PropConstant
import kotlin.test.*

abstract class ControllerTestBase {
    val page = Page(Document())

    fun p(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    // Compares both coordinates in default units to within 1e-6, naming the failing value in the
    // message.
    fun assertAt(x: Double, y: Double, d: Dimension2) {
        assertEquals(x, d.x.inDefaultUnits, 1e-6, "x of $d")
        assertEquals(y, d.y.inDefaultUnits, 1e-6, "y of $d")
    }

    // Adds a rectangle whose outline runs from (0,0) to Size, so e.g. a 40x20mm box pinned at
    // (50,50) spans x 30..70 and y 40..60.
    fun box(w: Double, h: Double, x: Double, y: Double, page: Page = this.page) = Shape2d.create(page).also {
        page.children.add(it)
        it.size.formula = "(${w}mm,${h}mm)"
        it.transform.pin.formula = "(${x}mm,${y}mm)"
        it.geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(Size.x,0mm)"), LineTo("Size"), LineTo("(0mm,Size.y)"))
    }

    // Presses at the first point, drags through the rest and releases at the last, so a single
    // point is a click. The release carries scale but not the adjust or constrain flags.
    fun Controller.drag(vararg at: Dimension2, scale: Double = 1.0, shift: Boolean = false, adjust: Boolean = false) {
        onMousePressed(CMouseEvent(at[0], isAdjust = adjust, scale = scale))
        at.drop(1).forEach { onMouseDragged(CMouseEvent(it, isAdjust = adjust, isConstrain = shift, scale = scale)) }
        onMouseReleased(CMouseEvent(at.last(), scale = scale))
    }
}

class SelectToolTest : ControllerTestBase() {
    private val history = page.document.history

    @Test
    fun dragMovesPinAsOneUndoStep() {
        val box = box(40.0, 20.0, 50.0, 50.0)
        val c = Controller(page)
        // The press selects the box under it, the first drag switches to MoveShapesTool, and the
        // release returns to SelectTool.
        c.onMousePressed(CMouseEvent(p(50.0, 50.0)))
        assertEquals(listOf<Shape>(box), c.selection.toList())
        c.onMouseDragged(CMouseEvent(p(53.0, 52.0)))
        assertIs<MoveShapesTool>(c.tool)
        c.onMouseDragged(CMouseEvent(p(60.0, 55.0)))
        c.onMouseReleased(CMouseEvent(p(60.0, 55.0)))
        assertIs<SelectTool>(c.tool)
        // The pin moves by the mouse delta, (10,5).
        assertAt(60.0, 55.0, box.transform.pin.value)
        history.undo()
        assertAt(50.0, 50.0, box.transform.pin.value)
        // The whole drag, with two drag events, undoes as a single history step.
        assertFalse(history.canUndo())
    }

    @Test
    fun snapsWithinHandleNearOverScaleButNotWithShift() {
        fun moved(scale: Double, shift: Boolean): Dimension2 {
            val page = Page(Document())
            // its snap point is at (90,90), 14mm from each of its connection points
            box(40.0, 40.0, 100.0, 100.0, page).snapPoints.add(SnapPoint("s", "(10mm,10mm)"))
            val box = box(10.0, 10.0, 50.0, 50.0, page)
            Controller(page).drag(p(50.0, 50.0), p(93.0, 92.0), scale = scale, shift = shift)
            return box.transform.pin.value
        }
        // At scale 1, the drop at (93,92), about 3.6mm from the snap point at (90,90), snaps onto
        // it.
        assertAt(90.0, 90.0, moved(1.0, false))
        // At scale 2 the same drop is out of reach, and with shift snapping is skipped, so the pin
        // stays where it was dropped.
        assertAt(93.0, 92.0, moved(2.0, false))
        assertAt(93.0, 92.0, moved(1.0, true))
    }

    @Test
    fun sizeHandlesResizeAndShiftKeepsAspectRatio() {
        val box = box(40.0, 20.0, 50.0, 50.0)
        val resized = mutableListOf<Dimension2>()
        // This control point only records the new size each time the shape is resized.
        box.controlPoints.add(object : ControlPoint(ControlPointType.STANDARD) {
            override val point = PropConstant(p(20.0, 10.0))
            override fun addMetaData(metaData: MetaData) {}
            override fun dragTo(draggedTo: Dimension2) {}
            override fun copy(link: Boolean) = this
            override fun shapeResized(oldSize: Dimension2, newSize: Dimension2) { resized.add(newSize) }
        })
        val c = Controller(page)
        c.selection.add(box)
        // (70,50) is the right-edge midpoint. Dragging it 10mm widens the box to 50, and the pin
        // moves 5 so the left edge stays at x=30.
        c.drag(p(70.0, 50.0), p(75.0, 50.0), p(80.0, 50.0))
        assertAt(50.0, 20.0, box.size.value)
        assertAt(55.0, 50.0, box.transform.pin.value)
        assertAt(50.0, 20.0, resized.last())
        // Undo restores 40x20, so the resize was one undo step.
        history.undo()
        assertAt(40.0, 20.0, box.size.value)
        // (70,60) is the bottom-right corner. With shift the 2:1 ratio is kept, 44x22, and the pin
        // (52,51) keeps the top-left corner at (30,40).
        c.drag(p(70.0, 60.0), p(80.0, 62.0), shift = true)
        assertAt(44.0, 22.0, box.size.value)
        assertAt(52.0, 51.0, box.transform.pin.value)
    }

    @Test
    fun leftAndTopEdgesKeepOppositeEdgesForOffCentreLocPin() {
        // With locPin at a quarter of Size, (10,5), the box spans (70,55) to (110,75) rather than
        // being centred on its pin.
        val box = box(40.0, 20.0, 80.0, 60.0)
        box.transform.locPin.formula = "Size*0.25"
        val c = Controller(page)
        c.selection.add(box)
        // Dragging the left-edge midpoint from x=70 to 50 must leave the right edge at 110.
        c.drag(p(70.0, 65.0), p(50.0, 65.0))
        assertAt(50.0, 55.0, box.localToPage(p(0.0, 0.0)))
        assertAt(110.0, 75.0, box.localToPage(box.size.value))
        // The box is now 60 wide, so its top-edge midpoint is (80,55). Raising it to 45 must leave
        // the bottom at 75.
        c.drag(p(80.0, 55.0), p(80.0, 45.0))
        assertAt(50.0, 45.0, box.localToPage(p(0.0, 0.0)))
        assertAt(110.0, 75.0, box.localToPage(box.size.value))
    }

    @Test
    fun rotationSnapsDownTo15DegreesWithShift() {
        val box = box(40.0, 20.0, 50.0, 50.0)
        val c = Controller(page)
        c.selection.add(box)
        fun rotate(x: Double, y: Double, shift: Boolean = false): Double {
            c.drag(c.handles().filterIsInstance<RotationHandle>().single().position(), p(x, y), shift = shift)
            return box.transform.rotation.value.degrees
        }
        // Unconstrained, the drag gives 26.565 degrees, the arctangent of 0.5. With shift that
        // snaps down to 15, not to the nearer 30.
        assertEquals(15.0, rotate(40.0, 30.0, true), 1e-6)
        assertEquals(26.5650512, rotate(40.0, 30.0), 1e-6)
        assertEquals(-30.0, rotate(60.0, 30.0, true), 1e-6)
    }

    @Test
    fun pinConnectsFollowsWhenMovedTogetherAndDraggingAwayFreesIt() {
        val target = box(60.0, 40.0, 100.0, 100.0)
        val box = box(20.0, 20.0, 50.0, 50.0)
        val c = Controller(page)
        // The target spans (70,80) to (130,120). Dropping the box pin at (98,101) connects it to
        // the target's local (30,20), which is page (100,100).
        c.drag(p(50.0, 50.0), p(98.0, 101.0))
        val formula = "Shape${target.id}.localToPage(${p(30.0, 20.0).toFormula()})"
        assertEquals(formula, box.transform.pin.formula)
        // Adjust-pressing adds the target to the selection. Moving both 20mm leaves the box pin on
        // its formula, which now gives (120,100), rather than shifting it again.
        c.drag(p(120.0, 110.0), p(140.0, 110.0), adjust = true)
        assertAt(120.0, 100.0, box.transform.pin.value)
        assertEquals(formula, box.transform.pin.formula)
        assertTrue(box.transform.isConnectedTo(target))
        // A click in empty space clears the selection, so the next drag moves only the box and
        // replaces the formula with a plain pin.
        c.drag(p(200.0, 200.0))
        c.drag(p(120.0, 100.0), p(60.0, 60.0))
        assertAt(60.0, 60.0, box.transform.pin.value)
        assertFalse(box.transform.isConnectedTo(target))
    }

    @Test
    fun pressSelectsTopmostAdjustTogglesNothingClears() {
        val a = box(40.0, 20.0, 50.0, 50.0)
        val b = box(40.0, 20.0, 60.0, 50.0)
        val line = Shape1d.create(page).also { page.children.add(it) }
        line.start.formula = "(0mm,100mm)"
        line.end.formula = "(100mm,100mm)"
        val c = Controller(page)
        fun press(x: Double, y: Double, adjust: Boolean = false): List<Shape> {
            c.drag(p(x, y), adjust = adjust)
            return c.selection.toList()
        }
        // At (55,50) the boxes overlap, and b, added later, is the one picked.
        assertEquals(listOf<Shape>(b), press(55.0, 50.0))
        // Adjust at (32,50), inside only a, appends a after b.
        assertEquals(listOf(b, a), press(32.0, 50.0, true))
        // (50,101) is 1mm from the line along y=100, close enough to pick it.
        assertEquals(listOf(b, a, line), press(50.0, 101.0, true))
        // Adjust on the overlap removes the topmost box b again.
        assertEquals(listOf(a, line), press(60.0, 50.0, true))
        assertEquals(listOf(a, line), press(200.0, 200.0, true))
        // An adjust press in empty space keeps the selection, and a plain press there clears it.
        assertEquals(listOf(), press(200.0, 200.0))
    }
}
