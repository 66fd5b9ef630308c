/*
 * Computes a value by applying a lambda to one source prop. It listens to that prop from
 * construction and stops listening once no longer needed.
 */
package uk.co.ixrerix.fizzy.prop

class ConstantPropField<T, R>(description: String, prop: Prop<T>, private val lambda: (Prop<T>) -> R)
    : PropCalculation<R>(description, false) {
    private val prop: Prop<T>

    init {
        this.prop = prop
        prop.addListener(this)
    }

    /**
     * Constant exactly when the source prop is, since eval reads nothing else.
     */
    override fun isConstant() = prop.isConstant()

    override fun eval(): R {
        return lambda(prop)
    }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        prop.removeListener(this)
    }

    override fun toString(): String {
        return "ConstantPropField $description of $prop"
    }
}
