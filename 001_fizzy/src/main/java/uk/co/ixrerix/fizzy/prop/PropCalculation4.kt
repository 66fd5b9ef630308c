/*
 * Caches lambda applied to four source props' values, recomputed on the first read after any of
 * them turns dirty; it listens to all four until noLongerNeeded and is constant only when all four
 * are.
 */
package uk.co.ixrerix.fizzy.prop

class PropCalculation4<R, A, B, C, D>(
        description: String,
        permanent: Boolean,
        private val a: Prop<A>,
        private val b: Prop<B>,
        private val c: Prop<C>,
        private val d: Prop<D>,
        private val lambda: (A, B, C, D) -> R)
    : PropCalculation<R>(description, permanent) {

    init {
        a.addListener(this)
        b.addListener(this)
        c.addListener(this)
        d.addListener(this)
    }

    override fun eval() = lambda(a.value, b.value, c.value, d.value)

    override fun isConstant() = a.isConstant() && b.isConstant() && c.isConstant() && d.isConstant()

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        a.removeListener(this)
        b.removeListener(this)
        c.removeListener(this)
        d.removeListener(this)
    }
}
