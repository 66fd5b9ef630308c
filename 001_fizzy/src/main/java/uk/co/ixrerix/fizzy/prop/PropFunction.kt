/*
 * Clamps doubles to 0..1 and holds the shared constant Dummy instance.
 */
package uk.co.ixrerix.fizzy.prop

import kotlin.math.max
import kotlin.math.min

fun clamp0To1(v: Double) = min(1.0, max(0.0, v))


val dummyInstance = PropConstant(Dummy())
