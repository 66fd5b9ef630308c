/*
 * A formula cell whose value must be a Paint, black by default and for a blank formula; assigning
 * a value stores its formula text.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Paint

class PaintExpression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<Paint>(formula, Paint::class.java, context) {

    constructor(value: Paint = Color.BLACK, context: EvaluationContext = constantsContext) : this(value.toFormula(), context)

    constructor(other: PaintExpression) : this(other.formula, other.context)

    override val defaultValue: Paint = Color.BLACK

    override fun toFormula(value: Paint) = value.toFormula()

    /**
     * A linked copy keeps this cell's context; an unlinked one falls back to constantsContext.
     */
    override fun copy(link: Boolean) = if (link) PaintExpression(this) else PaintExpression(formula)
}
