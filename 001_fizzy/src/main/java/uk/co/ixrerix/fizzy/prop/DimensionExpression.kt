/*
 * A formula cell whose value must be a Dimension, with zero millimetres as the default and for a
 * blank formula; assigning a value stores its formula text.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Dimension

class DimensionExpression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<Dimension>(formula, Dimension::class.java, context) {

    constructor(value: Dimension = Dimension.ZERO_mm, context: EvaluationContext = constantsContext) : this(value.toFormula(), context)

    constructor(other: DimensionExpression) : this(other.formula, other.context)

    override val defaultValue: Dimension = Dimension.ZERO_mm

    override fun toFormula(value: Dimension) = value.toFormula()

    /**
     * Only a linked copy keeps this cell's context; an unlinked one falls back to
     * constantsContext.
     */
    override fun copy(link: Boolean) = if (link) DimensionExpression(this) else DimensionExpression(formula)
}
