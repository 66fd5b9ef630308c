/*
 * Drives a Controller with press, drag and release events to connect the end of a selected line to
 * a box. The tests check the connectToShape formula that is written, that the end follows the box,
 * and that dropping in empty space frees it. They also cover smartEnd with endMargin and with
 * connectAround, moving the line together with its box, shift constraints, and how scale changes
 * snap reach. The box is 40x20mm pinned at its centre (100,100), so it spans x 80..120 and y
 * 90..110.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.model.Shape1d
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.test.*

class ConnectionTest : ControllerTestBase() {
    // Its left-edge midpoint, local (0,10), lies at page (80,100), which is where the expected
    // connections land.
    private val box = box(40.0, 20.0, 100.0, 100.0)
    private val line = Shape1d.create(page).also {
        page.children.add(it)
        it.start.formula = "(0mm,100mm)"
        it.end.formula = "(30mm,100mm)"
    }
    private val c = Controller(page).also { it.selection.add(line) }

    // Drops the end 1mm from the left-edge connection point at (80,100).
    private fun connectEnd() = c.drag(p(30.0, 100.0), p(79.0, 101.0))

    @Test
    fun endConnectsFollowsTheBoxAndDisconnectsInEmptySpace() {
        c.onMousePressed(CMouseEvent(p(30.0, 100.0)))
        c.onMouseDragged(CMouseEvent(p(79.0, 101.0)))
        assertSame(box, c.highlightShape.value.shape)
        c.onMouseReleased(CMouseEvent(p(79.0, 101.0)))
        assertNull(c.highlightShape.value.shape)
        // After the release, the highlight is cleared and the end formula names the box and the
        // local point (0,10).
        assertEquals("connectToShape(Shape${box.id},${p(0.0, 10.0).toFormula()})", line.end.formula)
        assertTrue(line.isEndConnected.value)
        assertSame(box, line.endConnectedShape.value)
        // Moving the pin to (120,100) moves the left edge to x=100, and the end follows it.
        box.transform.pin.formula = "(120mm,100mm)"
        assertAt(100.0, 100.0, line.end.value)
        c.drag(p(100.0, 100.0), p(100.0, 150.0))
        assertFalse(line.isEndConnected.value)
        assertAt(100.0, 150.0, line.end.value)
    }

    @Test
    fun smartEndStandsEndMarginBackAlongTheLine() {
        line.endMargin.formula = "5mm"
        connectEnd()
        // With the end at (80,100) and the start at (0,100), the line is 80mm long, so smartEnd is
        // 80-5=75 along the line in local coordinates.
        assertAt(75.0, 0.0, line.smartEnd.value)
        assertEquals(180.0, abs(line.endAngle.value.degrees), 1e-6)
        box.transform.pin.formula = "(100mm,130mm)"
        // With the pin at (100,130), the connection point is (80,130), so the line runs from
        // (0,100) and is hypot(80,30) long.
        assertAt(hypot(80.0, 30.0) - 5.0, 0.0, line.smartEnd.value)
    }

    @Test
    fun connectAroundEndsWhereTheLineEntersTheOutline() {
        box.connectAround.formula = "TRUE"
        // Dropping at (90,89) connects to the top-edge point, local (10,0), which is page (90,90).
        c.drag(p(30.0, 100.0), p(90.0, 89.0))
        assertEquals("connectToShape(Shape${box.id},${p(10.0, 0.0).toFormula()})", line.end.formula)
        // The line from (0,100) toward (90,90) crosses the box's left edge at x=80, so y = 100 -
        // 10*80/90 there.
        assertAt(80.0, 100.0 - 10.0 * 80.0 / 90.0, line.localToPage(line.smartEnd.value))
    }

    @Test
    fun movingLineWithItsBoxMovesTheEndOnce() {
        connectEnd()
        // The adjust press adds the box to the selected line, and both move 20mm. The start goes 0
        // to 20, and the end moves only with the box, to x=100, not 20 more.
        c.drag(p(100.0, 100.0), p(120.0, 100.0), adjust = true)
        assertEquals(2, c.selection.size)
        assertAt(20.0, 100.0, line.start.value)
        assertAt(100.0, 100.0, line.end.value)
        assertTrue(line.isEndConnected.value)
    }

    @Test
    fun shiftKeepsEndLevelAndSnapReachIsHandleNearOverScale() {
        // With shift, the end keeps y=100 while x follows the mouse to 50.
        c.drag(p(30.0, 100.0), p(50.0, 110.0), shift = true)
        assertAt(50.0, 100.0, line.end.value)
        // The second constrained drag puts the end at (0,130), directly below the start at
        // (0,100).
        c.drag(p(50.0, 100.0), p(5.0, 130.0), shift = true)
        assertAt(0.0, 130.0, line.end.value)
        // At scale 2 the drop at (76,101) does not connect, but the same drop at scale 1 does, so
        // reach shrinks as scale grows.
        c.drag(p(0.0, 130.0), p(76.0, 101.0), scale = 2.0)
        assertFalse(line.isEndConnected.value)
        c.drag(p(76.0, 101.0), p(76.0, 101.0))
        assertTrue(line.isEndConnected.value)
    }
}
