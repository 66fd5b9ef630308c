/*
 * Gives Shape2d values the fields and methods of ShapeWithGeometryPropType.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Shape2d

class Shape2dPropType private constructor() : ShapeWithGeometryPropType<Shape2d>(Shape2d::class.java) {

    companion object {
        val instance = Shape2dPropType()
    }
}
