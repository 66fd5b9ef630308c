/*
 * Stroke join styles, each written into formulas as STROKE_JOIN_ plus its name.
 */
package uk.co.ixrerix.fizzy.model

enum class StrokeJoin : FizzyType {
    BEVEL, MITER, ROUND;

    override fun toFormula() = "STROKE_JOIN_$name"
}
