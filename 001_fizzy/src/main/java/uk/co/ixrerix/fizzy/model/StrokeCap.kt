/*
 * Stroke cap styles, each written into formulas as STROKE_CAP_ plus its name.
 */
package uk.co.ixrerix.fizzy.model

enum class StrokeCap : FizzyType {
    BUTT, SQUARE, ROUND;

    override fun toFormula() = "STROKE_CAP_$name"
}
