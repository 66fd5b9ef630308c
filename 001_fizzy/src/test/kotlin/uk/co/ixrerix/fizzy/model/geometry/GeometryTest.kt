/*
 * Checks geometry parts: an arc's radius and centre from its end point and segment height, points
 * along an arc, inside tests by counting crossings, and nearness to an arc. It also drags a
 * geometry point in single-shape mode, then undoes and redoes the drag.
 */
package uk.co.ixrerix.fizzy.model.geometry

import uk.co.ixrerix.fizzy.controller.CKeyEvent
import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.controller.handle.StandardGeometryHandle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape2d
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class GeometryTest {

    /**
     * A fresh page holding one Shape2d with the given parts; the first part's point is where the
     * second part starts.
     */
    private fun box(vararg parts: AbstractGeometryPart) =
        Page(Document()).let { page -> Shape2d.create(page).also { page.children.add(it); it.geometry.parts.addAll(*parts) } }

    private fun p(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    private fun assertAt(x: Double, y: Double, d: Dimension2) {
        assertEquals(x, d.x.inDefaultUnits, 1e-9, "x of $d")
        assertEquals(y, d.y.inDefaultUnits, 1e-9, "y of $d")
    }

    /**
     * Sums each part's crossings for the point; an odd total means inside, which the tests check
     * with % 2.
     */
    private fun crossings(shape: Shape2d, x: Double, y: Double) = shape.geometry.parts.sumOf { it.crossCount(p(x, y)) }

    @Test
    fun halfCircleArc() {
        // From (0mm,0mm) to (10mm,0mm) with height 5mm, half the chord, the arc is a half circle
        // of radius 5mm about (5mm,0mm), peaking at (5mm,5mm).
        val arc = ArcTo("(10mm,0mm)", "5mm")
        val shape = box(LineTo("(0mm,0mm)"), arc)
        assertEquals(5.0, arc.radius.value.inDefaultUnits, 1e-9)
        assertAt(5.0, 0.0, arc.center.value)
        assertAt(5.0, 5.0, arc.pointAlong(0.5))
        assertAt(10.0, 0.0, arc.pointAlong(1.0))
        assertEquals(1, crossings(shape, 5.0, 2.0) % 2)
        for ((x, y) in listOf(5.0 to -2.0, 5.0 to 6.0, -1.0 to 2.0, 20.0 to 2.0)) assertEquals(0, crossings(shape, x, y) % 2, "($x,$y)")
        assertTrue(arc.isAlong(p(5.0, 5.5), Dimension(0.0), Dimension(1.0)))
        assertFalse(arc.isAlong(p(5.0, 2.0), Dimension(0.0), Dimension(1.0)))
        // (5mm,6mm) is 1mm beyond the radius at the arc's middle. (5mm,-6mm) lies on the far side
        // of the circle, away from the arc, so the result is null.
        val (distance, along) = arc.checkAlong(p(5.0, 6.0))!!
        assertEquals(1.0, distance, 1e-9)
        assertEquals(0.5, along, 1e-9)
        assertNull(arc.checkAlong(p(5.0, -6.0)))
    }

    @Test
    fun clockwiseAndMajorArcs() {
        // A negative height bulges to the other side, so the middle is (5mm,-5mm) and the inside
        // lies below the chord.
        val cw = ArcTo("(10mm,0mm)", "-5mm")
        val shape = box(LineTo("(0mm,0mm)"), cw)
        assertAt(5.0, -5.0, cw.pointAlong(0.5))
        assertEquals(1, crossings(shape, 5.0, -2.0) % 2)
        assertEquals(0, crossings(shape, 5.0, 2.0) % 2)
        assertEquals(0.25, cw.checkAlong(p(5.0 - 6.0 / Math.sqrt(2.0), -6.0 / Math.sqrt(2.0)))!!.second, 1e-9)
        // Higher than its radius: the long way round, through (5mm,8mm).
        val major = ArcTo("(10mm,0mm)", "8mm")
        val big = box(LineTo("(0mm,0mm)"), major)
        // The radius is (8² + 5²) / (2·8) = 5.5625mm about (5mm,2.4375mm), so (0.5mm,3mm), left of
        // the chord's start, is still inside.
        assertAt(5.0, 8.0, major.pointAlong(0.5))
        assertEquals(1, crossings(big, 5.0, 7.0) % 2)
        assertEquals(1, crossings(big, 0.5, 3.0) % 2)
        assertEquals(0, crossings(big, 5.0, -1.0) % 2)
        // A zero height is a straight line.
        val flat = ArcTo("(10mm,0mm)", "0mm")
        box(LineTo("(0mm,0mm)"), flat)
        assertAt(2.5, 0.0, flat.pointAlong(0.25))
    }

    @Test
    fun lineCrossCountAtAVertex() {
        // (2mm,10mm) meets the vertex (10mm,10mm), shared by two edges, and counts it once;
        // (12mm,10mm), past that vertex, counts nothing.
        val shape = box(LineTo("(0mm,0mm)"), LineTo("(10mm,10mm)"), LineTo("(0mm,20mm)"))
        assertEquals(1, crossings(shape, 2.0, 10.0))
        assertEquals(0, crossings(shape, 12.0, 10.0))
        assertEquals(0, crossings(shape, -2.0, 0.0) % 2)
    }

    @Test
    fun dragGeometryPointInSingleShapeMode() {
        val corner = LineTo("(40mm,0mm)")
        val shape = box(LineTo("(0mm,0mm)"), corner, LineTo("(40mm,20mm)"), LineTo("(0mm,20mm)"))
        // Pin (50mm,50mm) and size (40mm,20mm) put local (0mm,0mm) at page (30mm,40mm). The
        // double-click then enters single-shape mode, with one handle per part.
        shape.size.formula = "(40mm,20mm)"
        shape.transform.pin.formula = "(50mm,50mm)"
        val history = shape.document().history
        val c = Controller(shape.page())
        fun ev(x: Double, y: Double) = CMouseEvent(p(x, y))
        c.onMousePressed(ev(50.0, 50.0))
        c.onMouseReleased(ev(50.0, 50.0))
        c.onMouseClicked(ev(50.0, 50.0), 2)
        assertSame(shape, c.singleShape)
        assertEquals(4, c.handles().count { it is StandardGeometryHandle })
        // Local (40mm,0mm) is page (70mm,40mm).
        c.onMousePressed(ev(70.0, 40.0))
        c.onMouseDragged(ev(75.0, 42.0))
        c.onMouseDragged(ev(80.0, 45.0))
        c.onMouseReleased(ev(80.0, 45.0))
        // The two drags add (10mm,5mm), which moves only the corner, to local (50mm,5mm), while
        // the pin stays put. One undo restores the original formula.
        assertAt(50.0, 5.0, corner.point.value)
        assertAt(50.0, 50.0, shape.transform.pin.value)
        history.undo()
        assertEquals("(40mm,0mm)", corner.point.formula)
        history.redo()
        assertAt(50.0, 5.0, corner.point.value)
        // Escape leaves single-shape mode. After re-entering it, a press at (150mm,150mm), away
        // from the shape, leaves it too.
        c.onKeyPressed(CKeyEvent(CKeyEvent.ESCAPE, ""))
        assertNull(c.singleShape)
        c.onMouseClicked(ev(50.0, 50.0), 2)
        c.onMousePressed(ev(150.0, 150.0))
        assertNull(c.singleShape)
    }
}
