/*
 * Implements the strict < operator. apply returns a PropCalculation2 that compares Double values
 * directly, Dimension values by inDefaultUnits and Angle values by radians. Every other operand
 * pair goes to cannotApply.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2

class LessThanOperator(precedence: Int) : BinaryOperator("<", precedence) {

    override fun apply(a: Prop<*>, b: Prop<*>): Prop<*> {
        if (a.value is Double && b.value is Double) {
            @Suppress("UNCHECKED_CAST")
            return PropCalculation2(
                "LessThanOperator", false, a as Prop<Double>, b as Prop<Double>, { av, bv -> av < bv })
        }
        if (a.value is Dimension && b.value is Dimension) {
            @Suppress("UNCHECKED_CAST")
            return PropCalculation2(
                "LessThanOperator", false, a as Prop<Dimension>, b as Prop<Dimension>) { av, bv ->
                av.inDefaultUnits < bv.inDefaultUnits
            }
        }
        // Angles compare by radians, so two angles with equal radians give false here.
        if (a.value is Angle && b.value is Angle) {
            @Suppress("UNCHECKED_CAST")
            return PropCalculation2(
                "LessThanOperator", false, a as Prop<Angle>, b as Prop<Angle>) { av, bv ->
                av.radians < bv.radians
            }
        }
        // Mixed kinds such as Angle < Dimension land here rather than being converted.
        return cannotApply(a, b)
    }
}
