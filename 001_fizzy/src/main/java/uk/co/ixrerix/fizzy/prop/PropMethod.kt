package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.ArgList

/**
 * A method of the value held by [prop], called with an argument set by [setArg]: an ArgList, or a
 * bare Prop when there is exactly one argument. It listens to both.
 */
abstract class PropMethod<T : Any, out R : Any>(description: String, val prop: Prop<T>)
    : PropCalculation<@UnsafeVariance R>(description, false) {

    private var arg: Prop<*> = ArgList(emptyList())

    init {
        prop.addListener(this)
        arg.addListener(this)
    }

    fun setArg(arg: Prop<*>) {
        if (this.arg !== arg) {
            this.arg.removeListener(this)
            this.arg = arg
            arg.addListener(this)
            dirty = true
        }
    }

    override fun eval(): R = eval(arg)

    abstract fun eval(arg: Prop<*>): R

    override fun isConstant() = prop.isConstant() && arg.isConstant()

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        prop.removeListener(this)
        arg.removeListener(this)
    }
}

/**
 * Throws unless value is a [klass] (a primitive class such as Double::class.java matches its boxed values).
 */
fun assertIsInstance(klass: Class<*>, value: Any?, description: String, argName: String = "Argument") {
    val expected = klass.kotlin.javaObjectType
    if (!expected.isInstance(value)) {
        throw RuntimeException("$description : $argName must be a ${expected.simpleName}, but found ${value?.javaClass?.simpleName}")
    }
}
