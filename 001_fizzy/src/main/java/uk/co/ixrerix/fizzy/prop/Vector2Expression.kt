/*
 * Holds a Vector2 as formula text evaluated by PropExpression, with Vector2.ZERO as the default
 * value.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Vector2

class Vector2Expression(expression: String, context: EvaluationContext=constantsContext)
    : PropExpression<Vector2>(expression, Vector2::class.java, context) {

    constructor(other: Vector2Expression) : this(other.formula, other.context)

    /**
     * Renders the given vector with toFormula, and the context is always constantsContext.
     */
    constructor(v: Vector2 = Vector2.ZERO) : this(v.toFormula())

    override val defaultValue = Vector2.ZERO

    override fun toFormula(value: Vector2) = value.toFormula()

    /**
     * An unlinked copy drops the current context for constantsContext, while a linked copy keeps
     * it.
     */
    override fun copy(link: Boolean) = if (link) Vector2Expression(this) else Vector2Expression(formula, constantsContext)

    override fun valueString() = value.toFormula()
}
