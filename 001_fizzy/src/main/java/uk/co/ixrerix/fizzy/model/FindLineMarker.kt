package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.StringExpression

/**
 * Names the shape drawn at the start (or end) of a line: its [marker] formula.
 */
class FindLineMarker(val isStart: Boolean, val marker: StringExpression)
