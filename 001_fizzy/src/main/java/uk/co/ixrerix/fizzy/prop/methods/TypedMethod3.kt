/*
 * Unpacks an ArgList of exactly three props, checks each value against its class in order and
 * passes all three to the subclass's three-argument eval.
 */
package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.evaluator.ArgList
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropMethod
import uk.co.ixrerix.fizzy.prop.assertIsInstance

/**
 * A PropMethod that takes 3 parameters. The types of the parameters are checked at runtime using the classes.
 */
abstract class TypedMethod3<T : Any, A : Any, B: Any, C: Any, R : Any>(

        description: String,
        prop: Prop<out T>,
        private val aClass: Class<A>,
        private val bClass: Class<B>,
        private val cClass: Class<C>

        ) : PropMethod<T, R>(description, prop) {


    override fun eval(arg: Prop<*>): R {
        // A prop that is not an ArgList, or a list of any other size such as two items, goes
        // straight to the exception.
        if (arg is ArgList && arg.value.size == 3) {
            setArg(arg)
            val a = arg.value[0].value
            val b = arg.value[1].value
            val c = arg.value[2].value
            // Each value is checked against its own class, labelled by its position, before the
            // casts below.
            assertIsInstance(aClass, a, description, "Argument #1")
            assertIsInstance(bClass, b, description, "Argument #2")
            assertIsInstance(cClass, c, description, "Argument #3")
            return eval(a as A, b as B, c as C)
        }
        throw RuntimeException("Expected 3 arguments")
    }


    protected abstract fun eval(a: A, b: B, c: C): R

}
