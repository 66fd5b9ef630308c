package uk.co.ixrerix.fizzy.prop

/**
 * Always throws. The Prop return type lets callers use it as an expression.
 */
fun throwExpectedType(type: String, found: Prop<*>): Prop<*> {
    throw RuntimeException("Expected a $type, but found ${found.value.javaClass.simpleName}")
}
