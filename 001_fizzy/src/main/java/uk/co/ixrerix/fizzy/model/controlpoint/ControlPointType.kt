/*
 * Enumerates every kind of control point, each with a code, a display label, and a factory that
 * builds a default instance.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

/**
 * The code becomes the MetaData code in ControlPoint.metaData. aliases lists alternative codes and
 * is empty unless given.
 */
enum class ControlPointType(val code: String, val label: String, val factory: () -> ControlPoint, val aliases: List<String> = listOf()) {

    STANDARD("StandardControlPoint", "Standard", { StandardControlPoint() }),
    WITHIN("WithinControlPoint", "Within", { WithinControlPoint() }, listOf("ControlPoint", "FreeControlPoint")),

    BETWEEN("BetweenControlPoint", "Between", { BetweenControlPoint() }, listOf("LinearControlPoint")),
    LENGTH("LengthControlPoint", "Length", { LengthControlPoint() }),
    ANGLE("AngleControlPoint", "Angle", { AngleControlPoint() }),
    ALONG("AlongControlPoint", "Along", { AlongControlPoint() }),
    AROUND("AroundControlPoint", "Around", { AroundControlPoint() })
}
