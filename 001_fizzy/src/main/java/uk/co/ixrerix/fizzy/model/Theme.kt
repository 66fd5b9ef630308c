/*
 * A named theme that resolves line width, paint, cap, join, dashes, corner radius and margins for
 * a theme class string. lineMarking also takes a type and returns a string.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop

interface Theme {

    val name: String

    fun lineWidth(themeClass: String): Dimension

    fun strokeColor(themeClass: String): Paint

    fun fillColor(themeClass: String): Paint

    fun strokeCap(themeClass: String): StrokeCap

    fun strokeJoin(themeClass: String): StrokeJoin

    fun dashes(themeClass: String): List<Prop<Dimension>>

    fun cornerRadius(themeClass: String): Dimension

    fun startMargin(themeClass: String): Dimension

    fun endMargin(themeClass: String): Dimension

    fun lineMarking(type: String, themeClass: String): String
}
