/*
 * Checks SVG export by rendering shapes through SVGContext and parsing the result as
 * namespace-aware XML. The path's numbers are mapped through each enclosing group's transform back
 * to page coordinates and compared with the shape's own localToPage. The cases are a plain box, a
 * rotated box with an arc, an open line, children of a group, and text escaping.
 */
package uk.co.ixrerix.fizzy.view

import org.w3c.dom.Element
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.FFontDetails
import uk.co.ixrerix.fizzy.model.MultiLineText
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.model.geometry.AbstractGeometryPart
import uk.co.ixrerix.fizzy.model.geometry.ArcTo
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.cos
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SVGExportTest {

    /**
     * A 40mm by 20mm box pinned at (50mm,50mm) with a 1mm black stroke; the third part can be
     * swapped, as the arc test does.
     */
    private fun box(third: AbstractGeometryPart = LineTo("(40mm,20mm)")) = Page(Document()).let { page ->
        Shape2d.create(page).also {
            page.children.add(it)
            it.size.formula = "(40mm,20mm)"
            it.transform.pin.formula = "(50mm,50mm)"
            it.lineWidth.formula = "1mm"
            it.strokeColor.formula = "RGB(0,0,0)"
            it.geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(40mm,0mm)"), third, LineTo("(0mm,20mm)"))
        }
    }

    private fun parse(svg: String) = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        .newDocumentBuilder().parse(svg.byteInputStream()).documentElement

    // The rendered SVG's path (parsed as XML with namespaces), and its points on the page through the enclosing groups' transforms.
    private fun export(shape: ShapeWithGeometry, index: Int = 0): Pair<Element, List<DoubleArray>> {
        val root = parse(SVGContext().apply { begin(); ShapeView(shape, this).draw() }.end())
        assertEquals("http://www.w3.org/2000/svg", root.namespaceURI)
        val path = root.getElementsByTagName("path").item(index) as Element
        // Takes every x,y pair in the path data in order, allowing an exponent as Double.toString
        // may print one; command letters are skipped.
        val points = Regex("""(-?[\d.]+(?:E-?\d+)?),(-?[\d.]+(?:E-?\d+)?)""").findAll(path.getAttribute("d"))
            .map { doubleArrayOf(it.groupValues[1].toDouble(), it.groupValues[2].toDouble()) }.toList()
        var node = path.parentNode
        var pagePoints = points
        // Walks up from the path's parent, innermost group first. Elements without a transform
        // give an empty list and leave the points unchanged.
        while (node is Element) {
            pagePoints = pagePoints.map { transform(node.getAttribute("transform"), it) }
            node = node.parentNode
        }
        return path to pagePoints
    }

    /**
     * SVG applies a transform list right to left, so the matches are reversed before folding.
     * Rotate is in degrees about the origin, translate's y defaults to 0, and any other function
     * is treated as scale, with a single value scaling both axes.
     */
    private fun transform(list: String, point: DoubleArray) = Regex("""(\w+)\(([^)]*)\)""").findAll(list).toList().asReversed()
        .fold(point) { (x, y), m ->
            val a = m.groupValues[2].trim().split(Regex("[ ,]+")).map { it.toDouble() }
            val r = Math.toRadians(a[0])
            when (m.groupValues[1]) {
                "translate" -> doubleArrayOf(x + a[0], y + a.getOrElse(1) { 0.0 })
                "rotate" -> doubleArrayOf(x * cos(r) - y * sin(r), x * sin(r) + y * cos(r))
                else -> doubleArrayOf(x * a[0], y * a.getOrElse(1) { a[0] })
            }
        }

    // The given points in the shape's own coordinates, in page coordinates.
    private fun onPage(shape: ShapeWithGeometry, local: List<Pair<Double, Double>>) =
        local.map { (x, y) -> shape.localToPage(Dimension2(Dimension(x), Dimension(y))).let { it.x.inDefaultUnits to it.y.inDefaultUnits } }

    /**
     * The tolerance allows for the rounding of numbers printed into the path text.
     */
    private fun assertPoints(expected: List<Pair<Double, Double>>, actual: List<DoubleArray>) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) ->
            assertEquals(e.first, a[0], 1e-6, "x")
            assertEquals(e.second, a[1], 1e-6, "y")
        }
    }

    @Test
    fun boxTracesItsOutlineOnThePage() {
        val (path, points) = export(box())
        assertTrue(path.getAttribute("d").matches(Regex("M [^A-Z]+( L [^A-Z]+){4} Z")), path.getAttribute("d"))
        // Local (0mm,0mm) lands at page (30mm,40mm). The path starts at the last part's point,
        // (0mm,20mm), then draws a line to each of the four parts before Z.
        assertPoints(listOf(30.0 to 60.0, 30.0 to 40.0, 70.0 to 40.0, 70.0 to 60.0, 30.0 to 60.0), points)
        val style = path.getAttribute("style")
        // The width and colour print as 1.0 and #000000 from the 1mm and RGB(0,0,0) formulas.
        assertTrue(style.contains("stroke-width:1.0;") && style.contains("stroke:#000000;"), style)
    }

    @Test
    fun rotatedShapeAndArc() {
        val shape = box(ArcTo("(40mm,20mm)", "10mm"))
        shape.transform.rotation.formula = "90deg"
        val (path, points) = export(shape)
        assertTrue((path.parentNode as Element).getAttribute("transform").contains("rotate("))
        // The arc from (40mm,0mm) to (40mm,20mm) with height 10mm is a half circle of radius 10mm.
        // It is drawn as two C segments that meet at its middle, (30mm,10mm).
        assertEquals(2, Regex("C ").findAll(path.getAttribute("d")).count(), path.getAttribute("d"))
        // The ends of the lines and of the arc's two C segments (each C gives two control points first).
        val local = listOf(0.0 to 20.0, 0.0 to 0.0, 40.0 to 0.0, 30.0 to 10.0, 40.0 to 20.0, 0.0 to 20.0)
        // Points 3, 4, 6 and 7 are the C segments' control points, dropped so only points on the
        // outline are compared.
        assertPoints(onPage(shape, local), points.filterIndexed { i, _ -> i !in listOf(3, 4, 6, 7) })
    }

    @Test
    fun lineIsOneOpenPathFromStartToEnd() {
        val page = Page(Document())
        val line = Shape1d.create(page).apply {
            page.children.add(this)
            start.formula = "(20mm,30mm)"
            end.formula = "(80mm,30mm)"
            lineWidth.formula = "6mm"
        }
        val (path, points) = export(line)
        // The path is in the line's own coordinates, running 60mm from its start, and has
        // fill:none because it is open.
        assertEquals("M 0.0,0.0 L 60.0,0.0", path.getAttribute("d"))
        assertPoints(listOf(20.0 to 30.0, 80.0 to 30.0), points)
        assertTrue(path.getAttribute("style").contains("fill:none;"), path.getAttribute("style"))
    }

    @Test
    fun everyChildOfAShapeWithoutGeometryKeepsItsPlace() {
        val group = Page(Document()).let { page -> Shape2d.create(page).also { page.children.add(it) } }
        group.size.formula = "(60mm,30mm)"
        group.transform.pin.formula = "(60mm,60mm)"
        listOf("(10mm,10mm)", "(50mm,20mm)").map { pin ->
            Shape2d.create(group).also {
                group.children.add(it)
                it.size.formula = "(10mm,10mm)"
                it.transform.pin.formula = pin
                it.geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(10mm,10mm)"))
            }
        }.forEachIndexed { i, child ->
            assertPoints(onPage(child, listOf(10.0 to 10.0, 0.0 to 0.0, 10.0 to 10.0)), export(group, i).second)
        }
    }

    @Test
    fun textIsEscaped() {
        val font = FFontDetails.find("Sans Serif", "Regular").createFont(4.0)
        val svg = SVGContext().apply { begin(); multiLineText(MultiLineText("a < b & c", font, 0.0, 0.0)) }.end()
        // Parsing would fail if < and & were written raw, so getting the text back shows they were
        // escaped.
        assertEquals("a < b & c", parse(svg).getElementsByTagName("tspan").item(0).textContent)
    }
}
