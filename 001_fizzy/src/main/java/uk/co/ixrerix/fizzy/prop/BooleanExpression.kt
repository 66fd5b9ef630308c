/*
 * An expression whose value is a Boolean, written back as the formula TRUE or FALSE.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext

class BooleanExpression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<Boolean>(formula, Boolean::class.java, context) {

    /**
     * This constructor and toFormula both use the companion's conversion, so both produce the same
     * text for a value.
     */
    constructor(value: Boolean = false, context: EvaluationContext = constantsContext) : this(Companion.toFormula(value), context)

    constructor(other: BooleanExpression) : this(other.formula, other.context)

    override val defaultValue: Boolean = false

    override fun toFormula(value: Boolean) = Companion.toFormula(value)

    /**
     * A linked copy keeps the context; an unlinked copy parses the same formula against
     * constantsContext.
     */
    override fun copy(link: Boolean) = if (link) BooleanExpression(this) else BooleanExpression(formula)

    companion object {
        fun toFormula(value: Boolean) = if (value) "TRUE" else "FALSE"
    }
}
