/*
 * Single-argument method: eval uses the argument prop's value directly, not an ArgList entry,
 * checks it against klassA, then calls the lambda.
 */
package uk.co.ixrerix.fizzy.prop

open class PropMethod1<T : Any, A : Any, out R : Any>(
        description: String,
        prop: Prop<T>,
        private val klassA: Class<A>,
        private val lambda: (A) -> R) : PropMethod<T, R>(description, prop) {

    override fun eval(arg: Prop<*>): R {
        assertIsInstance(klassA, arg.value, description)
        return lambda(arg.value as A)
    }
}
