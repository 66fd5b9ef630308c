package uk.co.ixrerix.fizzy

import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape1d
import kotlin.test.Test
import kotlin.test.assertEquals

class FormulaTest {

    @Test
    fun lineSizeFollowsItsEnds() {
        val page = Page(Document())
        val line = Shape1d.create(page)
        line.start.formula = "(0mm,0mm)"
        line.end.formula = "(30mm,40mm)"
        line.lineWidth.formula = "2mm"
        assertEquals(50.0, line.size.value.x.inDefaultUnits, 1e-9)
        assertEquals(2.0, line.size.value.y.inDefaultUnits, 1e-9)
        assertEquals(50.0, line.length.value.inDefaultUnits, 1e-9)
        line.end.formula = "(60mm,80mm)"
        assertEquals(100.0, line.size.value.x.inDefaultUnits, 1e-9)
        assertEquals(100.0, line.length.value.inDefaultUnits, 1e-9)
    }
}
