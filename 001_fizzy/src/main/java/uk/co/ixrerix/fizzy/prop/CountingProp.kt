/*
 * Tracks whether a prop is still in use by counting its listeners together with weakly referenced
 * dependants. Once that count falls to the number of ignorable users, it calls noLongerNeeded,
 * unless the prop is permanent. Removing a listener or a dependant triggers this test.
 * noLongerNeeded sets a flag and clears all listeners, and subclasses extend it to release their
 * own sources.
 */
package uk.co.ixrerix.fizzy.prop

import java.lang.ref.WeakReference

abstract class CountingProp <T> : AbstractProp<T> {

    val permanent: Boolean
    /**
     * Weak references, so holding a dependant here does not keep that object reachable.
     */
    private val dependants = mutableListOf<WeakReference<*>>()
    private var ignorableCount = 0
    protected var noLongerNeeded = false

    constructor(permanent: Boolean) {
        this.permanent = permanent
    }

    override fun whyAlive(): String {
        val firstListener = propListeners.items.firstOrNull()?.get()
        return "${super.whyAlive()} dependants : ${dependants.size}  ignorableCount : $ignorableCount  perm? : $permanent  nln? : $noLongerNeeded  \$1st Listener : $firstListener"
    }

    // Uncounted listeners and self dependants are ignored when deciding whether this prop is still needed:
    // once the number of dependants falls to ignorableCount, noLongerNeeded is called (unless permanent).

    fun selfDependants(n:Int) {
        ignorableCount += n
    }

    fun addUncountedListener(listener: PropListener) {
        // Raised before adding, so this listener never counts toward keeping the prop alive.
        ++ignorableCount
        addListener(listener)
    }

    fun removeUncountedListener(listener: PropListener) {
        --ignorableCount
        removeListener(listener)
    }

    override fun removeListener(listener: PropListener): Boolean {
        val removed = super.removeListener(listener)
        check()
        return removed
    }

    fun addDependant(dependant: Any) {
        // TODO Remove this check
        for (d in dependants) {
            if (d.get() === dependant) {
                throw RuntimeException("Already dependant")
            }
        }

        dependants.add(WeakReference(dependant))
    }

    fun removeDependant(dependant: Any) {

        // Compares by identity, so only entries referring to this exact object are dropped.
        dependants.removeIf { it.get() === dependant }

        // With ignorableCount 2, a count of 3 keeps the prop, while a count of 2 releases it.
        if (!permanent && dependantsCount() <= ignorableCount) {
            noLongerNeeded()
        }
    }

    override fun dependantsCount(): Int {
        return super.dependantsCount() + dependants.size
    }

    private fun check() {
        propListeners.tidy()

        // The flag stops a second release when more listeners are removed after the first.
        if (!noLongerNeeded && !permanent && dependantsCount() <= ignorableCount) {
            noLongerNeeded()
        }
    }

    open fun noLongerNeeded() {
        noLongerNeeded = true
        propListeners.clear()
    }

}
