/*
 * Base for handles that move one point of a geometry part. position maps the stored local point to
 * page coordinates, and dragTo maps the mouse point back and writes it as a formula through the
 * document history.
 */
package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.model.geometry.GeometryPart
import uk.co.ixrerix.fizzy.model.history.ChangeExpression
import uk.co.ixrerix.fizzy.prop.Dimension2Expression

/**
 * Drags a point of a geometry part; [point] is in the shape's local coordinates.
 */
abstract class AbstractGeometryHandle(

    val shape: ShapeWithGeometry,
    val geometryPart: GeometryPart,
    val point: Dimension2Expression,
    val controller: Controller

) : GeometryHandle() {

    override fun position(): Dimension2 = shape.localToPage(point.value)

    override fun isFor(shape: Shape): Boolean = this.shape === shape

    override fun dragTo(event: CMouseEvent, dragPoint: Dimension2) {
        // Each drag step is a separate change; SelectTool's history batch around the drag groups
        // these steps.
        shape.document().history.makeChange(ChangeExpression(point, shape.pageToLocal(dragPoint).toFormula()))
    }
}
