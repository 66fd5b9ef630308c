/*
 * Holds a StrokeJoin as formula text evaluated by PropExpression. Values given directly are first
 * turned into text with toFormula, and the evaluation context defaults to constantsContext.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.StrokeJoin

class StrokeJoinExpression(formula: String, context: EvaluationContext=constantsContext) : PropExpression<StrokeJoin>(formula, StrokeJoin::class.java, context) {

    constructor(value: StrokeJoin=StrokeJoin.BEVEL, context: EvaluationContext=constantsContext) : this(value.toFormula(), context)

    constructor(other: StrokeJoinExpression) : this(other.formula, other.context)

    override val defaultValue: StrokeJoin = StrokeJoin.BEVEL

    override fun toFormula(value: StrokeJoin) = value.toFormula()

    /**
     * A linked copy keeps this expression's context, while an unlinked copy carries only the
     * formula text and falls back to constantsContext.
     */
    override fun copy(link: Boolean) = if (link) StrokeJoinExpression(this) else StrokeJoinExpression(formula)

    override fun valueString() = value.toFormula()
}
