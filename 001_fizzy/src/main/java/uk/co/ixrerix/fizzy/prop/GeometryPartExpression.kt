/*
 * A formula cell whose value must be a geometry part, Geometry.Part1 unless given; a part assigned
 * as a value is written as its numbered place in its own geometry.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.geometry.AbstractGeometryPart

/**
 * An expression naming a geometry part, e.g. "Geometry.Part2".
 */
class GeometryPartExpression(formula: String = "Geometry.Part1", context: EvaluationContext = constantsContext)
    : PropExpression<AbstractGeometryPart>(formula, AbstractGeometryPart::class.java, context) {

    constructor(other: GeometryPartExpression) : this(other.formula, other.context)

    /**
     * There is no fallback, so a blank formula throws here when eval asks for the default.
     */
    override val defaultValue: AbstractGeometryPart
        get() = throw UnsupportedOperationException("A geometry part expression has no default part")

    /**
     * Names the part within its own shape's geometry.
     */
    override fun toFormula(value: AbstractGeometryPart): String {
        val index = value.geometry?.parts?.indexOf(value) ?: -1
        if (index < 0) throw IllegalArgumentException("$value is not in a geometry")
        // Numbers start at 1: the part at index 2 is written Geometry.Part3.
        return "Geometry.Part${index + 1}"
    }

    override fun copy(link: Boolean) = if (link) GeometryPartExpression(this) else GeometryPartExpression(formula)
}
