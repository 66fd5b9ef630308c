/*
 * Four-argument method: eval needs an ArgList of exactly four props. It reads each prop's value
 * and checks each one against its class, labelled Argument #1 to #4. It then passes the four cast
 * values to the lambda.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.ArgList

open class PropMethod4<T : Any, A : Any, B : Any, C : Any, D : Any, out R : Any>(
        description: String,
        prop: Prop<T>,
        private val klassA: Class<A>, private val klassB: Class<B>, private val klassC: Class<C>, private val klassD: Class<D>,
        private val lambda: (A, B, C, D) -> R) : PropMethod<T, R>(description, prop) {

    override fun eval(arg: Prop<*>): R {
        // A prop that is not an ArgList, or a list of any other length such as 3, goes to the
        // exception below before any argument's value is read.
        if (arg is ArgList && arg.value.size == 4) {
            val a = arg.value[0].value
            val b = arg.value[1].value
            val c = arg.value[2].value
            val d = arg.value[3].value
            assertIsInstance(klassA, a, description, "Argument #1")
            assertIsInstance(klassB, b, description, "Argument #2")
            assertIsInstance(klassC, c, description, "Argument #3")
            assertIsInstance(klassD, d, description, "Argument #4")

            return lambda(a as A, b as B, c as C, d as D)

        } else {
            throw RuntimeException("Expected 4 arguments")
        }
    }
}
