/*
 * An expression whose value is an Angle, written back as a formula through Angle.toFormula and
 * defaulting to zero.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Angle

class AngleExpression(formula: String, context: EvaluationContext = constantsContext) : PropExpression<Angle>(formula, Angle::class.java, context) {

    constructor(value: Angle = Angle.ZERO, context: EvaluationContext = constantsContext) : this(value.toFormula(), context)

    constructor(other: AngleExpression) : this(other.formula, other.context)

    override val defaultValue: Angle = Angle.ZERO

    override fun toFormula(value: Angle) = value.toFormula()

    /**
     * A linked copy keeps this expression's context; an unlinked copy gets only the formula text,
     * so it evaluates in constantsContext until given another.
     */
    override fun copy(link: Boolean) = if (link) AngleExpression(this) else AngleExpression(formula)
}
