/*
 * A formula cell whose value must be a Double, zero when the formula is blank; values are written
 * back as plain decimal text.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext

class DoubleExpression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<Double>(formula, Double::class.java, context) {

    constructor(value: Double = 0.0, context: EvaluationContext = constantsContext) : this(Companion.toFormula(value), context)

    constructor(other: DoubleExpression) : this(other.formula, other.context)

    override val defaultValue: Double = 0.0

    override fun toFormula(value: Double) = Companion.toFormula(value)

    override fun copy(link: Boolean) = if (link) DoubleExpression(this) else DoubleExpression(formula)

    companion object {
        // Double.toString gives 1.0E10 for ten billion, which toPlainString writes as 10000000000,
        // while 2.5 stays 2.5, so no exponent reaches the formula.
        fun toFormula(value: Double) = java.math.BigDecimal(value.toString()).toPlainString()
    }
}
