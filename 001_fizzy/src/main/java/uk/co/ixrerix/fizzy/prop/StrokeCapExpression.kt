/*
 * A formula cell whose value must be a StrokeCap, BUTT by default and for a blank formula;
 * assigning a value stores its formula text.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.StrokeCap

class StrokeCapExpression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<StrokeCap>(formula, StrokeCap::class.java, context) {

    constructor(value: StrokeCap = StrokeCap.BUTT, context: EvaluationContext = constantsContext) : this(value.toFormula(), context)

    constructor(other: StrokeCapExpression) : this(other.formula, other.context)

    override val defaultValue: StrokeCap = StrokeCap.BUTT

    override fun toFormula(value: StrokeCap) = value.toFormula()

    /**
     * A linked copy keeps this cell's context; an unlinked one falls back to constantsContext.
     */
    override fun copy(link: Boolean) = if (link) StrokeCapExpression(this) else StrokeCapExpression(formula)
}
