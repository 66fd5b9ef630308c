/*
 * A Theme that gives every class 0.5 mm black strokes with round caps and joins. Dashes, corner
 * radius, margins and line markings are all empty or zero. Only the fill depends on the theme
 * class.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop

/**
 * Plain black lines on white boxes; lines are not filled.
 */
class DefaultTheme(val page: Page) : Theme {

    override val name = "Default"

    override fun lineWidth(themeClass: String) = Dimension(0.5, Units.mm)

    override fun strokeColor(themeClass: String): Paint = Color.BLACK

    /**
     * Only the class "line" gets a transparent fill; every other class, including an empty one, is
     * filled white.
     */
    override fun fillColor(themeClass: String): Paint = if (themeClass == "line") Color.TRANSPARENT else Color.WHITE

    override fun strokeCap(themeClass: String) = StrokeCap.ROUND

    override fun strokeJoin(themeClass: String) = StrokeJoin.ROUND

    override fun dashes(themeClass: String) = emptyList<Prop<Dimension>>()

    override fun cornerRadius(themeClass: String) = Dimension.ZERO_mm

    override fun startMargin(themeClass: String) = Dimension.ZERO_mm

    override fun endMargin(themeClass: String) = Dimension.ZERO_mm

    override fun lineMarking(type: String, themeClass: String) = ""
}
