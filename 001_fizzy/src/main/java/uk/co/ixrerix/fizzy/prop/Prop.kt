package uk.co.ixrerix.fizzy.prop

/**
 * A value which can change; listeners are told when it becomes dirty.
 */
interface Prop<out T> {

    val value: T & Any

    fun addListener(listener: PropListener)

    fun removeListener(listener: PropListener): Boolean

    fun isConstant(): Boolean

    fun whyAlive(): String
}


/**
 * Always throws. The Prop return type lets callers use it as an expression.
 */
fun throwExpectedType(type: String, found: Prop<*>): Prop<*> {
    throw RuntimeException("Expected a $type, but found ${found.value.javaClass.simpleName}")
}
