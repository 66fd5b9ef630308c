package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.prop.PropExpression

/**
 * Sets a value; undo puts back the formula the expression had when this change was made.
 */
class ChangeProp<T : Any>(val prop: PropExpression<T>, val value: T) : Change {

    private val oldFormula = prop.formula

    override fun redo() {
        prop.value = value
    }

    override fun undo() {
        prop.formula = oldFormula
    }
}
