/*
 * Implements '/' by matching the kinds of both operands' current values to one calculation. The
 * kinds are read once, while the formula is parsed.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.prop.Prop

/**
 * Dimension / Dimension gives a Double, Dimension2 / Dimension a Vector2; other kinds divide by a Double.
 */
class DivideOperator(precedence: Int) : BinaryOperator("/", precedence) {

    /**
     * Each branch matches one exact pair, so pairs such as Double / Dimension or Angle / Angle
     * reach cannotApply, which throws with index -1 for the Evaluator to fill in.
     */
    override fun apply(a: Prop<*>, b: Prop<*>): Prop<*> {
        val av = a.value
        val bv = b.value
        return when {
            // Dividing Doubles by zero gives infinity or NaN, not an exception.
            av is Double && bv is Double -> calc(a, b) { x: Double, y: Double -> x / y }
            av is Dimension && bv is Double -> calc(a, b) { x: Dimension, y: Double -> x / y }
            av is Dimension && bv is Dimension -> calc(a, b) { x: Dimension, y: Dimension -> x / y }
            av is Dimension2 && bv is Double -> calc(a, b) { x: Dimension2, y: Double -> x / y }
            av is Dimension2 && bv is Dimension -> calc(a, b) { x: Dimension2, y: Dimension -> x / y }
            av is Angle && bv is Double -> calc(a, b) { x: Angle, y: Double -> x / y }
            else -> cannotApply(a, b)
        }
    }
}
