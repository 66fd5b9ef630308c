/*
 * Lets an expression hold a value of any kind, and picks how to write a value back as a formula by
 * its runtime type.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.FizzyType
import uk.co.ixrerix.fizzy.util.toFormula

/**
 * An expression whose value may be of any kind (a shape's scratch, a custom property).
 */
class AnyExpression(formula: String = "0", context: EvaluationContext = constantsContext, override val defaultValue: Any = 0.0)
    : PropExpression<Any>(formula, Any::class.java, context) {

    constructor(other: AnyExpression) : this(other.formula, other.context, other.defaultValue)

    /**
     * FizzyType values and Strings write their own formulas; anything else, such as a Double,
     * falls back to toString.
     */
    override fun toFormula(value: Any) = when (value) {
        is FizzyType -> value.toFormula()
        is String -> value.toFormula()
        else -> value.toString()
    }

    /**
     * The unlinked copy keeps defaultValue but drops the context, so it goes back to
     * constantsContext.
     */
    override fun copy(link: Boolean) = if (link) AnyExpression(this) else AnyExpression(formula, defaultValue = defaultValue)
}
