package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.prop.PropExpression

/**
 * Sets several formulas as one change; undo restores them in reverse order.
 */
class ChangeExpressions(val changes: List<Pair<PropExpression<*>, String>>) : Change {

    private val oldFormulas = changes.map { it.first.formula }

    override fun redo() {
        changes.forEach { (expression, formula) -> expression.formula = formula }
    }

    override fun undo() {
        changes.indices.reversed().forEach { changes[it].first.formula = oldFormulas[it] }
    }
}
