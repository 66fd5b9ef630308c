/*
 * Base for two-operand operators. apply picks a calculation from the kinds of the operands'
 * current values, calc builds it, and cannotApply throws with index -1, which the Evaluator
 * replaces with the operator's position.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2

abstract class BinaryOperator(symbol: String, precedence: Int) : Operator(symbol, precedence) {

    abstract fun apply(a: Prop<*>, b: Prop<*>): Prop<*>

    /**
     * Always throws; the Evaluator adds the operator's index to the exception.
     */
    fun cannotApply(a: Prop<*>, b: Prop<*>): Prop<*> =
        throw EvaluationException("Cannot apply '$symbol' to ${kindOf(a.value)} and ${kindOf(b.value)}", -1)

    /**
     * calc itself checks no kinds, so apply must check the values first.
     */
    protected fun <A, B> calc(a: Prop<*>, b: Prop<*>, lambda: (A, B) -> Any): Prop<*> =
        PropCalculation2(javaClass.simpleName, false, a, b, lambda)
}

/**
 * Gives the value's simple class name, such as Double, for error messages.
 */
internal fun kindOf(value: Any) = value.javaClass.simpleName
