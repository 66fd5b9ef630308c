/*
 * A formula cell whose value must be a Shape, This unless given; assigning a shape writes its id
 * as ShapeN.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Shape

/**
 * An expression naming a shape, e.g. "Shape12", or "This" for the shape holding it.
 */
class ShapeExpression(formula: String = "This", context: EvaluationContext = constantsContext) : PropExpression<Shape>(formula, Shape::class.java, context) {

    constructor(other: ShapeExpression) : this(other.formula, other.context)

    /**
     * There is no fallback, so a blank formula throws here when eval asks for the default.
     */
    override val defaultValue: Shape
        get() = throw UnsupportedOperationException("A shape expression has no default shape")

    /**
     * A shape with id 12 is written Shape12.
     */
    override fun toFormula(value: Shape) = "Shape${value.id}"

    override fun copy(link: Boolean) = if (link) ShapeExpression(this) else ShapeExpression(formula)
}
