/*
 * Caches lambda applied to two source props' values, both read afresh on the first read after
 * either marks it dirty. It listens to both from construction until noLongerNeeded, and counts as
 * constant only when both sources are.
 */
package uk.co.ixrerix.fizzy.prop

class PropCalculation2<R, A, B>(
        description: String,
        permanent: Boolean,
        private val a: Prop<A>,
        private val b: Prop<B>,
        private val lambda: (A, B) -> R)
    : PropCalculation<R>(description, permanent) {

    init {
        a.addListener(this)
        b.addListener(this)
    }

    override fun eval() = lambda(a.value, b.value)

    override fun isConstant() = a.isConstant() && b.isConstant()

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        a.removeListener(this)
        b.removeListener(this)
    }
}

/**
 * The form for operands known only as Prop<*>: the lambda's parameter types give A and B.
 */
@Suppress("UNCHECKED_CAST")
fun <R, A, B> PropCalculation2(description: String, permanent: Boolean, a: Prop<*>, b: Prop<*>, lambda: (A, B) -> R) =
        PropCalculation2(description, permanent, a as Prop<A>, b as Prop<B>, lambda)
