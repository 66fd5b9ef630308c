/*
 * Implements the binary * operator for props by checking the runtime types of both operand values
 * and wrapping the matching multiplication in a PropCalculation2 labelled "TimesOperator". The
 * supported pairings mix scalars, vectors, angles and the two dimension types. Each calculation
 * gets its operands in the order its lambda's parameter types expect, so some branches pass b
 * before a. Any pairing without a branch falls through to cannotApply.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2

class TimesOperator( precedence : Int ) : BinaryOperator("*", precedence) {

    /**
     * The branch is chosen once, from the values the props hold when apply is called. The outer
     * split is whether the left value is a Double.
     */
    override fun apply(a: Prop<*>, b: Prop<*>): Prop<*> {
        if (a.value is Double) {
            if (b.value is Double) {
                return PropCalculation2("TimesOperator", false, a, b) { av: Double, bv: Double -> av * bv }
            } else if (b.value is Vector2) {
                // With a scalar on the left, the operands are swapped so the non-scalar comes
                // first. For example, 2 * v is built as v * 2 through Vector2's own times.
                return PropCalculation2("TimesOperator", false, b, a) { av: Vector2, bv: Double -> av * bv }
            } else if (b.value is Angle) {
                return PropCalculation2("TimesOperator", false, b, a) { av: Angle, bv: Double -> av * bv }
            } else if (b.value is Dimension) {
                return PropCalculation2("TimesOperator", false, b, a) { av: Dimension, bv: Double -> av * bv }
            } else if (b.value is Dimension2) {
                return PropCalculation2("TimesOperator", false, b, a) { av: Dimension2, bv: Double -> av * bv }
            }

        } else {
            // An Angle multiplies only by a Double on its right; any other right operand reaches
            // cannotApply.
            if (a.value is Angle && b.value is Double) {
                return PropCalculation2("TimesOperator", false, a, b) { av: Angle, bv: Double -> av * bv }

            } else if (a.value is Dimension) {

                if (b.value is Double) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Dimension, bv: Double -> av * bv }
                } else if (b.value is Vector2) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Dimension, bv: Vector2 -> av * bv }
                } else if (b.value is Dimension) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Dimension, bv: Dimension -> av * bv }
                }

            } else if (a.value is Dimension2) {

                if (b.value is Double) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Dimension2, bv: Double -> av * bv }
                } else if (b.value is Vector2) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Dimension2, bv: Vector2 -> av * bv }
                }

            } else if (a.value is Vector2) {
                if (b.value is Vector2) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Vector2, bv: Vector2 -> av * bv }
                } else if (b.value is Double) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Vector2, bv: Double -> av * bv }
                } else if (b.value is Dimension2) {
                    // Vector2 times Dimension2 is reordered to Dimension2 times Vector2 to reuse
                    // that product. Vector2 times Dimension keeps its order.
                    return PropCalculation2("TimesOperator", false, b, a) { av: Dimension2, bv: Vector2 -> av * bv }
                } else if (b.value is Dimension) {
                    return PropCalculation2("TimesOperator", false, a, b) { av: Vector2, bv: Dimension -> av * bv }
                }

            }
        }

        return cannotApply(a, b)
    }

}
