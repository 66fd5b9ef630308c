package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.AnyExpression
import uk.co.ixrerix.fizzy.prop.PropExpression
import uk.co.ixrerix.fizzy.prop.PropVariable

/**
 * A named formula of any kind of value.
 */
class CustomProperty(name: String, formula: String) : NamedWithData {

    override val name = PropVariable(name)

    override val data: PropExpression<Any> = AnyExpression(formula, defaultValue = "")
}
