package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation

/**
 * The arguments of a method call, unless there is exactly one, which is passed as the bare Prop.
 */
class ArgList(private val items: List<Prop<*>>) : PropCalculation<List<Prop<*>>>("ArgList", false) {

    init {
        items.forEach { it.addListener(this) }
    }

    override fun eval() = items

    override fun isConstant() = items.all { it.isConstant() }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        items.forEach { it.removeListener(this) }
    }

    override fun toString() = "ArgList $items"
}
