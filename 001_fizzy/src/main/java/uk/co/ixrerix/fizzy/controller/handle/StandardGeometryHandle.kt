/*
 * Concrete geometry handle that passes its shape, geometry part, point expression and controller
 * straight to AbstractGeometryHandle, and keeps shapeWithGeometry as a public property.
 */
package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.model.geometry.GeometryPart
import uk.co.ixrerix.fizzy.prop.Dimension2Expression

class StandardGeometryHandle(

    val shapeWithGeometry: ShapeWithGeometry,
    geometryPart: GeometryPart,
    point: Dimension2Expression,
    controller: Controller

) : AbstractGeometryHandle(shapeWithGeometry, geometryPart, point, controller)
