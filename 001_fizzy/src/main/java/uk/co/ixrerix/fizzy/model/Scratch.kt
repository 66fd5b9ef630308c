package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.prop.AnyExpression
import uk.co.ixrerix.fizzy.prop.PropVariable

/**
 * A named formula of a shape, of any kind of value, read in formulas as Scratch("name").
 */
class Scratch(name: String, override val data: AnyExpression) : NamedWithData {

    override val name = PropVariable(name)

    constructor(name: String, formula: String) : this(name, AnyExpression(formula))

    fun setContext(context: EvaluationContext) = data.setContext(context)

    fun copy(link: Boolean) = Scratch(name.value, data.copy(link))
}
