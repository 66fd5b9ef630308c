package uk.co.ixrerix.fizzy.util

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.controlpoint.BetweenControlPoint
import uk.co.ixrerix.fizzy.model.geometry.ArcTo
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame
import kotlin.test.assertTrue

class FizzyJsonReaderTest {

    private fun mm(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

    @Test
    fun readmeExampleLoads() {
        val err = ByteArrayOutputStream()
        val oldErr = System.err
        System.setErr(PrintStream(err))
        val document = try {
            FizzyJsonReader(File("../examples/example.fizzy")).load()
        } finally {
            System.setErr(oldErr)
        }
        assertEquals("", err.toString())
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
        box.transform.pin.formula = "(90mm,60mm)"
        assertEquals(mm(90.0, 60.0), line.end.value)
    }
}
