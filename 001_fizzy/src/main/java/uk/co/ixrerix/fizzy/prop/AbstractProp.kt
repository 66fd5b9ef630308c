package uk.co.ixrerix.fizzy.prop

abstract class AbstractProp<T> : Prop<T> {

    protected val propListeners = PropListeners()

    /**
     * When the number of listeners exceeds this value, a warning listing the listeners is printed
     * to stdout, and this value is doubled.
     * So if you see a warning in stdout : "Warning too many Listeners", then have a look
     * for the reason. Don't just "fix" the warning by changing this value.
     */
    var expectedMaxListeners = 50

    override fun toString() = "Prop: ${value}"

    override fun addListener(listener: PropListener) {
        propListeners.add(listener)

        if (propListeners.items.size > expectedMaxListeners) {
            println("Warning too many Listeners (${propListeners.items.size}) : $this (${javaClass.simpleName})")
            // Entries whose get() returns null are skipped, so only live listeners are listed.
            propListeners.items.mapNotNull { it.get() }.forEach {
                val extra = if (it is Prop<*>) it.whyAlive() else ""
                println("    ${it.javaClass.simpleName} : $it   $extra")
            }
            // Doubling means the warning repeats only at 100, 200, 400… listeners, not on every
            // add.
            expectedMaxListeners *= 2
        }
    }

    override fun whyAlive(): String {
        return "Listeners : " + propListeners.items.size
    }

    override fun removeListener(listener: PropListener) = propListeners.remove(listener)

    fun notifyListeners() {
        propListeners.fireDirty(this)
    }

    protected open fun dependantsCount() = propListeners.items.size
}
