/*
 * Unpacks an ArgList of exactly two props, type-checks each value and hands the pair to the
 * subclass's two-argument eval.
 */
package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.evaluator.ArgList
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropMethod
import uk.co.ixrerix.fizzy.prop.assertIsInstance

/**
 * A PropMethod that takes 2 parameters. The types of the parameters are checked at runtime using the classes.
 */
abstract class TypedMethod2<T : Any, A : Any, B : Any, R : Any>(

        description: String,
        prop: Prop<out T>,
        private val aClass: Class<A>,
        private val bClass: Class<B>

) : PropMethod<T, R>(description, prop) {


    override fun eval(arg: Prop<*>): R {
        // Anything other than an ArgList of size two falls through to the exception, for example a
        // single plain prop or three arguments.
        if (arg is ArgList && arg.value.size == 2) {
            // The whole list is recorded through setArg before its values are checked.
            setArg(arg)
            val a = arg.value[0].value
            val b = arg.value[1].value
            assertIsInstance(aClass, a, description, "Argument #1")
            assertIsInstance(bClass, b, description, "Argument #2")
            return eval(a as A, b as B)
        }
        throw RuntimeException("Expected 2 arguments")
    }


    protected abstract fun eval(a: A, b: B): R

}
