/*
 * Zero-argument method: eval accepts only an empty ArgList and then calls the lambda. Any other
 * argument, including a prop that is not an ArgList, raises a RuntimeException.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.ArgList

open class PropMethod0<T : Any, out R : Any>(description: String, prop: Prop<T>, private val lambda: () -> R) : PropMethod<T, R>(description, prop) {

    override fun eval(arg: Prop<*>): R {
        if (arg is ArgList && arg.value.isEmpty()) {
            return lambda()
        } else {
            throw RuntimeException("Expected no arguments, but found $arg")
        }
    }
}
