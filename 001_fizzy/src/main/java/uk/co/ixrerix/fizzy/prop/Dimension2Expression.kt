/*
 * A formula cell whose value must be a Dimension2, with zero millimetres as the default and for a
 * blank formula; assigning a value stores its formula text instead.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Dimension2

class Dimension2Expression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<Dimension2>(formula, Dimension2::class.java, context) {

    constructor(value: Dimension2 = Dimension2.ZERO_mm, context: EvaluationContext = constantsContext) : this(value.toFormula(), context)

    constructor(other: Dimension2Expression) : this(other.formula, other.context)

    override val defaultValue: Dimension2 = Dimension2.ZERO_mm

    override fun toFormula(value: Dimension2) = value.toFormula()

    /**
     * A linked copy keeps this cell's context; an unlinked one falls back to constantsContext.
     */
    override fun copy(link: Boolean) = if (link) Dimension2Expression(this) else Dimension2Expression(formula)
}
