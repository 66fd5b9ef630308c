/*
 * A PropMethod taking exactly two arguments, each checked against its class before lambda gets
 * them, with lambda's result cached by PropCalculation.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.ArgList

open class PropMethod2<T : Any, A : Any, B : Any, out R : Any>(
        description: String,
        prop: Prop<T>,
        private val klassA: Class<A>, private val klassB: Class<B>,
        private val lambda: (A, B) -> R) : PropMethod<T, R>(description, prop) {

    override fun eval(arg: Prop<*>): R {
        // Arguments must arrive as an ArgList of exactly two.
        if (arg is ArgList && arg.value.size == 2) {
            val a = arg.value[0].value
            val b = arg.value[1].value
            // The checks use boxed types, so Double::class.java accepts a java.lang.Double; a
            // failure names the argument's position.
            assertIsInstance(klassA, a, description, "Argument #1")
            assertIsInstance(klassB, b, description, "Argument #2")

            @Suppress("UNCHECKED_CAST")
            return lambda(a as A, b as B)

        } else {
            // A bare single Prop, which setArg accepts, also ends up here.
            throw RuntimeException("Expected 2 arguments")
        }
    }
}
