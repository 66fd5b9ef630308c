package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.PropType
import uk.co.ixrerix.fizzy.prop.PropValue

/**
 * The fields and methods of a shape, found through its prop type.
 */
class ThisContext(val shape: Shape, val propType: PropType<*>) : EvaluationContext {

    @Suppress("UNCHECKED_CAST")
    private val type = propType as PropType<Any>

    override fun findProp(name: String) = type.findField(PropValue(shape), name)

    override fun findMethod(name: String) = type.findMethod(PropValue(shape), name)
}
