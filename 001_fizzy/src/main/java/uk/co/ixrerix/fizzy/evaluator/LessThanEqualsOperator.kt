/*
 * Implements <= over props. Each branch in apply requires both operand values to be the same kind
 * (Double, Dimension or Angle) and then builds a PropCalculation2 named after the operator, with a
 * lambda comparing the two values.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2

class LessThanEqualsOperator(precedence: Int) : BinaryOperator("<=", precedence) {

    override fun apply(a: Prop<*>, b: Prop<*>): Prop<*> {
        if (a.value is Double && b.value is Double) {
            @Suppress("UNCHECKED_CAST")
            return PropCalculation2(
                "LessThanEqualsOperator", false, a as Prop<Double>, b as Prop<Double>, { av, bv -> av <= bv })
        }
        // Equal inDefaultUnits values make this true, unlike the strict form in LessThanOperator.
        if (a.value is Dimension && b.value is Dimension) {
            @Suppress("UNCHECKED_CAST")
            return PropCalculation2(
                "LessThanEqualsOperator", false, a as Prop<Dimension>, b as Prop<Dimension>) { av, bv ->
                av.inDefaultUnits <= bv.inDefaultUnits
            }
        }
        if (a.value is Angle && b.value is Angle) {
            @Suppress("UNCHECKED_CAST")
            return PropCalculation2(
                "LessThanEqualsOperator", false, a as Prop<Angle>, b as Prop<Angle>) { av, bv ->
                av.radians <= bv.radians
            }
        }
        // Reached for mismatched or unsupported kinds, for example Dimension <= Double.
        return cannotApply(a, b)
    }
}
