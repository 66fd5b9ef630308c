/*
 * Caches lambda applied to three source props' values; it listens to all three from construction
 * until noLongerNeeded and is constant only when all three are.
 */
package uk.co.ixrerix.fizzy.prop

class PropCalculation3<R, A, B, C>(
        description: String,
        permanent: Boolean,
        private val a: Prop<A>,
        private val b: Prop<B>,
        private val c: Prop<C>,
        private val lambda: (A, B, C) -> R)
    : PropCalculation<R>(description, permanent) {

    init {
        a.addListener(this)
        b.addListener(this)
        c.addListener(this)
    }

    override fun eval() = lambda(a.value, b.value, c.value)

    override fun isConstant() = a.isConstant() && b.isConstant() && c.isConstant()

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        a.removeListener(this)
        b.removeListener(this)
        c.removeListener(this)
    }
}
