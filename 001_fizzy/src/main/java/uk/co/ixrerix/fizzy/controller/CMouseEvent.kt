/*
 * Mouse event holding a point, a button number that defaults to 1, adjust and constrain flags, and
 * a scale that defaults to 1.0.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.model.Dimension2

data class CMouseEvent(

    val point: Dimension2,
    val button: Int = 1,
    val isAdjust: Boolean = false,
    val isConstrain: Boolean = false,
    val scale: Double = 1.0
)
