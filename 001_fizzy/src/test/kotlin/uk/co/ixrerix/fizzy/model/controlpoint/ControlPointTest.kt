/*
 * Checks each control point type by placing it on a fresh box, reading where its formulas put it
 * and dragging it. It then sets max and drags again to show that the drag is capped. Points are
 * compared in mm, the default units.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.geometry.ArcTo
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import uk.co.ixrerix.fizzy.view.SVGContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ControlPointTest {

    private fun box(size: String = "(40mm,20mm)") = Page(Document()).let { page ->
        Shape2d.create(page).also { page.children.add(it); it.size.formula = size }
    }

    /**
     * Adds the control point to the shape and hands it back with its own type, so tests can read
     * cells such as along or angle.
     */
    private fun <T : ControlPoint> on(cp: T, shape: Shape2d = box()) = cp.also { shape.controlPoints.add(it) }

    private fun p(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    private fun assertAt(x: Double, y: Double, cp: ControlPoint) {
        assertEquals(x, cp.point.value.x.inDefaultUnits, 1e-9, "x of ${cp.type.value}")
        assertEquals(y, cp.point.value.y.inDefaultUnits, 1e-9, "y of ${cp.type.value}")
    }

    @Test
    fun standard() {
        val cp = on(StandardControlPoint("(10mm,5mm)"))
        assertAt(10.0, 5.0, cp)
        cp.dragTo(p(14.0, 2.0))
        assertAt(14.0, 2.0, cp)
        // After max (2mm,2mm), a far drag stops at (12mm,7mm), which is the starting (10mm,5mm)
        // plus the max.
        cp.max.formula = "(2mm,2mm)"
        cp.dragTo(p(20.0, 20.0))
        assertAt(12.0, 7.0, cp)
    }

    @Test
    fun within() {
        val cp = on(WithinControlPoint("(0,0)"))
        // On the 40mm by 20mm box, x 10mm is 10/40 = 0.25 of the width; with max (0.5,0.25), the
        // far drag ends at (20mm,5mm).
        cp.dragTo(p(10.0, 10.0))
        assertEquals(0.25, cp.position.value.x, 1e-9)
        assertAt(10.0, 10.0, cp)
        cp.max.formula = "(0.5,0.25)"
        cp.dragTo(p(40.0, 20.0))
        assertAt(20.0, 5.0, cp)
    }

    @Test
    fun between() {
        val cp = on(BetweenControlPoint("(0mm,0mm)", "(10mm,0mm)", "0"))
        // (5mm,3mm) projects onto the 10mm segment at its middle, so along is 0.5 and the point
        // sits on the line at (5mm,0mm).
        cp.dragTo(p(5.0, 3.0))
        assertEquals(0.5, cp.along.value, 1e-9)
        assertAt(5.0, 0.0, cp)
        cp.max.formula = "0.8"
        cp.dragTo(p(20.0, 0.0))
        assertEquals(0.8, cp.along.value, 1e-9)
    }

    @Test
    fun length() {
        // Start (1mm,1mm), angle 0deg and length 5mm give (6mm,1mm). A drag to (4mm,5mm) keeps the
        // direction and makes the length 3mm, and max 4mm holds the last drag at (5mm,1mm).
        val cp = on(LengthControlPoint("(1mm,1mm)", "0deg", "5mm"))
        assertAt(6.0, 1.0, cp)
        cp.dragTo(p(4.0, 5.0))
        assertAt(4.0, 1.0, cp)
        cp.max.formula = "4mm"
        cp.dragTo(p(10.0, 0.0))
        assertAt(5.0, 1.0, cp)
    }

    @Test
    fun angle() {
        val cp = on(AngleControlPoint("(0mm,0mm)", "10mm", "0deg"))
        assertAt(10.0, 0.0, cp)
        // On the y-down page, straight up from the centre is 90 degrees. After max 45deg,
        // (10mm,1mm), just below the x axis, gives 0 rather than a negative angle.
        cp.dragTo(p(0.0, -3.0))
        assertEquals(90.0, cp.angle.value.degrees, 1e-9)
        assertAt(0.0, -10.0, cp)
        cp.max.formula = "45deg"
        cp.dragTo(p(0.0, -3.0))
        assertEquals(45.0, cp.angle.value.degrees, 1e-9)
        cp.dragTo(p(10.0, 1.0))
        assertEquals(0.0, cp.angle.value.degrees, 1e-9)
    }

    @Test
    fun alongFollowsAnArcWhenResized() {
        val shape = box("(10mm,10mm)")
        // A line to (0mm,0mm) followed by an arc to (Size.x,0mm) of height Size.x*0.5 is a half
        // circle. At 10mm its middle is (5mm,5mm), and at 20mm, with the formulas following Size,
        // it is (10mm,10mm). A point 11mm from the centre (10mm,0mm) at 45 degrees is three
        // quarters along.
        shape.geometry.parts.addAll(LineTo("(0mm,0mm)"), ArcTo("(Size.x,0mm)", "Size.x*0.5"))
        val cp = on(AlongControlPoint("Geometry.Part2", "0.5"), shape)
        assertAt(5.0, 5.0, cp)
        shape.size.formula = "(20mm,20mm)"
        assertAt(10.0, 10.0, cp)
        cp.dragTo(p(10.0 + 11.0 / Math.sqrt(2.0), 11.0 / Math.sqrt(2.0)))
        assertEquals(0.75, cp.along.value, 1e-9)
        cp.max.formula = "0.6"
        cp.dragTo(p(23.0, -3.0))
        assertEquals(0.6, cp.along.value, 1e-9)
    }

    @Test
    fun around() {
        val shape = box()
        shape.geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(40mm,0mm)"), LineTo("(40mm,20mm)"), LineTo("(0mm,20mm)"))
        // Each of the four parts takes a quarter of along. So 0.625 is half way through the third
        // part, from (40mm,0mm) to (40mm,20mm), which gives (40mm,10mm). (20mm,-1mm) is nearest
        // the middle of the second part, 0.375, and (45mm,-5mm) is nearest that part's end corner,
        // 0.5.
        val cp = on(AroundControlPoint("This", "0.625"), shape)
        assertAt(40.0, 10.0, cp)
        cp.dragTo(p(20.0, -1.0))
        assertEquals(0.375, cp.along.value, 1e-9)
        cp.dragTo(p(45.0, -5.0))
        assertEquals(0.5, cp.along.value, 1e-9)
        cp.max.formula = "0.3"
        cp.dragTo(p(20.0, -1.0))
        assertEquals(0.3, cp.along.value, 1e-9)
    }

    @Test
    fun dragToFormulaAndFeedback() {
        val shape = box("(10mm,4mm)")
        val cp = on(BetweenControlPoint("(0mm,0mm)", "(20mm,0mm)", "0"), shape)
        // The dragTo formula Size*0.5 is (5mm,2mm) on the 10mm by 4mm box, which projects to along
        // 0.25 on the 20mm line. It is recomputed, so widening the box to 20mm moves along to 0.5.
        // The feedback text is drawn only while dragging.
        cp.dragTo.formula = "Size*0.5"
        assertEquals(0.25, cp.along.value, 1e-9)
        shape.size.formula = "(20mm,4mm)"
        assertEquals(0.5, cp.along.value, 1e-9)
        cp.feedback.formula = "\"Half way\""
        fun svg(dragging: Boolean) = SVGContext().apply { begin(); cp.draw(this, dragging) }.end()
        assertTrue(svg(true).contains("Half way"))
        assertFalse(svg(false).contains("Half way"))
    }

    @Test
    fun factoriesMakeEachType() {
        ControlPointType.entries.forEach { assertEquals(it, on(it.factory()).type.value) }
    }
}
