package uk.co.ixrerix.fizzy.prop

/**
 * A value calculated from other props. It is cached until one of the props it listens to becomes
 * dirty; its own listeners are told when it changes from clean to dirty.
 */
abstract class PropCalculation<R>(val description: String, permanent: Boolean) : CountingProp<R>(permanent), PropListener {

    private var cached: R? = null

    var dirty = true
        set(v) {
            val wasClean = !field
            field = v
            if (v && wasClean) notifyListeners()
        }

    abstract fun eval(): R

    open override val value: R & Any
        get() {
            if (dirty) {
                cached = eval()
                dirty = false
            }
            @Suppress("UNCHECKED_CAST")
            return cached as (R & Any)
        }

    override fun dirty(prop: Prop<*>) {
        dirty = true
    }

    override fun isConstant() = false

    override fun toString() = "PropCalculation $description"
}
