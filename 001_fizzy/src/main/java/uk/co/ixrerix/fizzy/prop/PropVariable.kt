package uk.co.ixrerix.fizzy.prop

/**
 * A value set directly; every assignment tells the listeners.
 */
class PropVariable<T>(value: T & Any) : AbstractProp<T>() {

    override var value: T & Any = value
        set(v) {
            field = v
            notifyListeners()
        }

    override fun isConstant() = false
}
