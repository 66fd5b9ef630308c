/*
 * Records one formula edit; the old formula is captured when this object is built, so it must be
 * built before the expression is changed.
 */
package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.prop.PropExpression

class ChangeExpression(val expression: PropExpression<*>, val formula: String) : Change {

    private val oldFormula = expression.formula

    override fun redo() {
        expression.formula = formula
    }

    override fun undo() {
        expression.formula = oldFormula
    }
}
