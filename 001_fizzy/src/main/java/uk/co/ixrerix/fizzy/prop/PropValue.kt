package uk.co.ixrerix.fizzy.prop

/**
 * Holds a fixed object whose contents may change, so it is not treated as a constant.
 */
class PropValue<T>(override val value: T & Any) : AbstractProp<T>() {

    override fun isConstant() = false
}
