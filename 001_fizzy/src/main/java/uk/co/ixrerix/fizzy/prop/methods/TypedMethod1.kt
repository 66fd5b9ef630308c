package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropMethod
import uk.co.ixrerix.fizzy.prop.assertIsInstance

/**
 * A PropMethod that takes 1 parameter. The type of the parameter is checked at runtime using the aClass parameter.
 */
abstract class TypedMethod1<T : Any, A : Any, R : Any>(

        description: String,
        prop: Prop<out T>,
        private val aClass: Class<A>

) : PropMethod<T, R>(description, prop) {

    /**
     * The type is checked first, so a wrong-typed argument throws before setArg is called and
     * before the cast.
     */
    override fun eval(arg: Prop<*>): R {
        assertIsInstance(aClass, arg.value, description)
        setArg(arg)
        return eval(arg.value as A)
    }

    protected abstract fun eval(a: A): R

}
