/*
 * Builds the root evaluation context: named values (numeric extremes, booleans, colours, stroke
 * caps and joins, units) and a few colour and numeric functions. findProp wraps a value in a new
 * PropConstant and findMethod builds a new PropMethod on each lookup, so formulas never share the
 * returned objects. The deg and rad entries are Units, which the Evaluator applies to a number
 * written just before them.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.StrokeCap
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.Units
import uk.co.ixrerix.fizzy.model.allFixedUnits
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation1
import uk.co.ixrerix.fizzy.prop.PropConstant
import uk.co.ixrerix.fizzy.prop.PropFunction1
import uk.co.ixrerix.fizzy.prop.PropFunction2
import uk.co.ixrerix.fizzy.prop.PropFunction3
import uk.co.ixrerix.fizzy.prop.PropFunction4
import uk.co.ixrerix.fizzy.prop.PropMethod
import uk.co.ixrerix.fizzy.prop.clamp0To1
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Units which turn a number into an Angle, such as "30.0deg".
 */
private class AngleUnits(name: String, private val toAngle: (Double) -> Angle) : Units(name) {

    override val scale = 1.0

    /**
     * The cast relies on the Evaluator, which passes conversion a PropConstant of a Double; for
     * example, "30deg" becomes a calculation that calls Angle.degrees(30.0).
     */
    @Suppress("UNCHECKED_CAST")
    override fun conversion(a: Prop<*>): Prop<*> = PropCalculation1("AngleUnits.$name", false, a as Prop<Double>, toAngle)
}

/**
 * One D is passed for each parameter of the functions below, matching the Double parameters of
 * each lambda.
 */
private val D = Double::class.java

/**
 * The names every formula can use: constants, units and functions.
 */
val constantsContext: EvaluationContext = object : EvaluationContext {

    // These use the negated MAX_VALUE, because Double.MIN_VALUE is the smallest positive double,
    // not the most negative.
    private val minDimension = Dimension(-Double.MAX_VALUE)
    private val maxDimension = Dimension(Double.MAX_VALUE)

    // Later plus entries replace earlier ones with the same key, so a fixed unit or stroke name
    // that matches a constant would override it.
    private val values: Map<String, Any> = mapOf(
        "MIN_DOUBLE" to -Double.MAX_VALUE,
        "MAX_DOUBLE" to Double.MAX_VALUE,
        "MIN_DIMENSION" to minDimension,
        "MAX_DIMENSION" to maxDimension,
        "MIN_DIMENSION2" to Dimension2(minDimension, minDimension),
        "MAX_DIMENSION2" to Dimension2(maxDimension, maxDimension),
        "MIN_VECTOR2" to Vector2(-Double.MAX_VALUE, -Double.MAX_VALUE),
        "MAX_VECTOR2" to Vector2(Double.MAX_VALUE, Double.MAX_VALUE),
        "TRUE" to true,
        "FALSE" to false,
        "TRANSPARENT" to Color.TRANSPARENT,
        "BLACK" to Color.BLACK,
        "WHITE" to Color.WHITE,
        "RED" to Color.RED,
        "GREEN" to Color.GREEN,
        "BLUE" to Color.BLUE,
        "deg" to AngleUnits("deg") { Angle.degrees(it) },
        "rad" to AngleUnits("rad") { Angle.radians(it) }
    ).plus(StrokeCap.entries.map { it.toFormula() to it })
        .plus(StrokeJoin.entries.map { it.toFormula() to it })
        .plus(allFixedUnits.map { it.name to it })

    // Each entry is a factory that findMethod invokes for every lookup.
    private val methods: Map<String, () -> PropMethod<*, *>> = mapOf(
        "RGB" to { PropFunction3("RGB", D, D, D) { r, g, b -> Color(clamp0To1(r), clamp0To1(g), clamp0To1(b)) } },
        "RGBA" to {
            PropFunction4("RGBA", D, D, D, D) { r, g, b, a -> Color(clamp0To1(r), clamp0To1(g), clamp0To1(b), clamp0To1(a)) }
        },
        "min" to { PropFunction2("min", D, D) { a, b -> min(a, b) } },
        "max" to { PropFunction2("max", D, D) { a, b -> max(a, b) } },
        "abs" to { PropFunction1("abs", D) { a -> abs(a) } },
        "sqrt" to { PropFunction1("sqrt", D) { a -> sqrt(a) } }
    )

    // A new PropConstant each time, so that no shared prop gathers the listeners of every formula.
    override fun findProp(name: String) = values[name]?.let { PropConstant(it) }

    // An unknown name gives null, which lets a CompoundEvaluationContext ask its next context.
    override fun findMethod(name: String) = methods[name]?.invoke()
}
