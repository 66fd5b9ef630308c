/*
 * Derives a value by passing the source prop to the lambda and reading the returned prop's value.
 * It listens to both the source and the latest returned prop, and detaches from both in
 * noLongerNeeded.
 */
package uk.co.ixrerix.fizzy.prop

class PropField<T : Any>(description: String, prop: Prop<T>, private val lambda: (Prop<T>) -> Prop<Any>) : PropCalculation<Any>(description, false) {

    private val prop: Prop<T> = prop

    init {
        prop.addListener(this)
    }

    private var resultProp: Prop<Any>? = null
        set(v) {
            if (field != v) {
                field?.removeListener(this)
                field = v
                field?.addListener(this)
            }
        }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        prop.removeListener(this)
        resultProp?.removeListener(this)
    }

    /**
     * False until eval has stored a result prop, even when the source is constant.
     */
    override fun isConstant() = prop.isConstant() && resultProp?.isConstant() == true

    override fun eval() : Any {
        val result = lambda(prop)
        resultProp = result
        return result.value
    }

    override fun toString() = "PropField $description of $prop"
}
