/*
 * Adds two props when both hold the same kind of value, checked in order: numbers, lengths,
 * points, vectors, angles and strings. Strings are concatenated, which subtraction does not offer.
 * A mixed pair, such as a String and a Double, matches no branch and goes to cannotApply, so a
 * string is never joined to a number.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.prop.Prop

/**
 * Adds like kinds; two Strings are joined.
 */
class PlusOperator(precedence: Int) : BinaryOperator("+", precedence) {

    override fun apply(a: Prop<*>, b: Prop<*>): Prop<*> {
        val av = a.value
        val bv = b.value
        return when {
            av is Double && bv is Double -> calc(a, b) { x: Double, y: Double -> x + y }
            // The sum is in the left operand's units, because Dimension.plus converts the right
            // length into them first.
            av is Dimension && bv is Dimension -> calc(a, b) { x: Dimension, y: Dimension -> x + y }
            av is Dimension2 && bv is Dimension2 -> calc(a, b) { x: Dimension2, y: Dimension2 -> x + y }
            av is Vector2 && bv is Vector2 -> calc(a, b) { x: Vector2, y: Vector2 -> x + y }
            av is Angle && bv is Angle -> calc(a, b) { x: Angle, y: Angle -> x + y }
            av is String && bv is String -> calc(a, b) { x: String, y: String -> x + y }
            else -> cannotApply(a, b)
        }
    }
}
