/*
 * Caches lambda applied to one source prop's value; it listens to the source until noLongerNeeded
 * and is constant exactly when the source is.
 */
package uk.co.ixrerix.fizzy.prop

class PropCalculation1<R, A>(
        description: String,
        permanent: Boolean,
        private val a: Prop<A>,
        private val lambda: (A) -> R)
    : PropCalculation<R>(description, permanent) {

    init {
        a.addListener(this)
    }

    override fun eval() = lambda(a.value)

    override fun isConstant() = a.isConstant()

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        a.removeListener(this)
    }
}
