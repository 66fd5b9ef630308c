package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.util.toFormula

/**
 * The formula is a string literal by default, e.g. "\"\"" for an empty string.
 */
class StringExpression(formula: String = "\"\"", context: EvaluationContext = constantsContext) : PropExpression<String>(formula, String::class.java, context) {

    constructor(other: StringExpression) : this(other.formula, other.context)

    override val defaultValue = ""

    override fun toFormula(value: String) = value.toFormula()

    override fun copy(link: Boolean) = if (link) StringExpression(this) else StringExpression(formula)
}
