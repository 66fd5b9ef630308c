package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.model.geometry.Geometry
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import uk.co.ixrerix.fizzy.prop.BooleanExpression
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.prop.StrokeCapExpression
import uk.co.ixrerix.fizzy.prop.StrokeJoinExpression

/**
 * A shape drawn as the outline of its [geometry].
 */
abstract class ShapeWithGeometry(parent: ShapeParent, linkedFrom: Shape?, id: Int) : Shape(parent, linkedFrom, id) {

    val geometry = Geometry(this)

    val strokeCap = StrokeCapExpression("strokeCap(ThemeClass)")
    val strokeJoin = StrokeJoinExpression("strokeJoin(ThemeClass)")
    val cornerRadius = DimensionExpression("cornerRadius(ThemeClass)")

    /**
     * When true, lines may connect anywhere around the outline, and stop where they cross it.
     */
    val connectAround = BooleanExpression(false)

    init {
        listenTo(strokeCap, strokeJoin, cornerRadius, connectAround)
    }

    override fun postInit() {
        super.postInit()
        // A line's outline runs along its local x axis, from its start to its end.
        if (this is Shape1d) geometry.parts.addAll(LineTo("(0mm,0mm)"), LineTo("(Length,0mm)"))
    }

    override fun addMetaData(metaData: MetaData) {
        super.addMetaData(metaData)
        metaData.newCell("StrokeCap", strokeCap)
        metaData.newCell("StrokeJoin", strokeJoin)
        metaData.newCell("CornerRadius", cornerRadius)
        metaData.newCell("ConnectAround", connectAround)
    }

    override fun populateShape(newShape: Shape, link: Boolean) {
        super.populateShape(newShape, link)
        if (newShape is ShapeWithGeometry) {
            newShape.geometry.parts.clear()
            newShape.geometry.parts.addAll(geometry.parts.map { it.copy(link) })
        }
    }
}
