package uk.co.ixrerix.fizzy.prop

/**
 * The value of the prop that lambda picks from a's value. Listens to a and to the picked prop.
 */
class PropDependency1<A : Any, R : Any>(description: String, private val a: Prop<A>, private val lambda: (A) -> Prop<R>)
    : PropCalculation<R>(description, false) {

    private var resultProp: Prop<R>? = null

    init {
        a.addListener(this)
    }

    override fun eval(): R {
        val result = lambda(a.value)
        if (result !== resultProp) {
            resultProp?.removeListener(this)
            resultProp = result
            result.addListener(this)
        }
        return result.value
    }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        a.removeListener(this)
        resultProp?.removeListener(this)
    }
}
