package uk.co.ixrerix.fizzy.prop

/**
 * A value that never changes.
 */
class PropConstant<T>(override val value: T & Any) : AbstractProp<T>() {

    override fun isConstant() = true
}
