package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropMethod

/**
 * Resolves the names in a formula. findMethod returns a new method object on each call.
 */
interface EvaluationContext {

    fun findProp(name: String): Prop<*>?

    fun findMethod(name: String): PropMethod<*, *>?
}
