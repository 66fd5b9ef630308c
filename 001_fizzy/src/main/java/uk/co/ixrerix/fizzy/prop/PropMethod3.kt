/*
 * Three-argument method: eval needs an ArgList of exactly three props. It reads each prop's value,
 * checks the values in order against klassA, klassB and klassC, then passes the cast values to the
 * lambda.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.ArgList

open class PropMethod3<T : Any, A : Any, B : Any, C : Any, out R : Any>(
        description: String,
        prop: Prop<T>,
        private val klassA: Class<A>, private val klassB: Class<B>, private val klassC: Class<C>,
        private val lambda: (A, B, C) -> R) : PropMethod<T, R>(description, prop) {

    override fun eval(arg: Prop<*>): R {
        // A prop that is not an ArgList, or a list of two, goes to the exception below.
        if (arg is ArgList && arg.value.size == 3) {
            val a = arg.value[0].value
            val b = arg.value[1].value
            val c = arg.value[2].value
            assertIsInstance(klassA, a, description, "Argument #1")
            assertIsInstance(klassB, b, description, "Argument #2")
            assertIsInstance(klassC, c, description, "Argument #3")

            return lambda(a as A, b as B, c as C)

        } else {
            throw RuntimeException("Expected 3 arguments")
        }
    }
}
