package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.prop.PropExpression
import uk.co.ixrerix.fizzy.prop.PropVariable
import uk.co.ixrerix.fizzy.util.toFormula

/**
 * A named formula of any kind of value.
 */
class CustomProperty(name: String, formula: String) : NamedWithData {

    override val name = PropVariable(name)

    override val data: PropExpression<Any> = AnyExpression(formula)

    private class AnyExpression(formula: String, context: EvaluationContext = constantsContext)
        : PropExpression<Any>(formula, Any::class.java, context) {

        override val defaultValue: Any = ""

        override fun toFormula(value: Any) = when (value) {
            is FizzyType -> value.toFormula()
            is String -> value.toFormula()
            else -> value.toString()
        }

        override fun copy(link: Boolean): PropExpression<Any> = if (link) AnyExpression(formula, context) else AnyExpression(formula)
    }
}
