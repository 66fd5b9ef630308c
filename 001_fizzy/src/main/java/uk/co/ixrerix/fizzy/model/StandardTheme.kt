/*
 * Answers each Theme question for a theme class by looking up a formula in the loaded theme data,
 * parsing it in the page's evaluation context and casting its current value to the expected type.
 * A missing class or member goes to a DefaultTheme built for the same page. Parsed props are
 * cached by formula text, so the same formula used by several classes or members is parsed only
 * once.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.evaluator.Evaluator
import uk.co.ixrerix.fizzy.prop.Prop

/**
 * Evaluates the formulas of [data] in the page's context. What the data leaves out comes from
 * [DefaultTheme].
 */
class StandardTheme(val data: StandardThemeData, val page: Page) : Theme {

    override val name = data.name

    private val fallback = DefaultTheme(page)

    private val props = mutableMapOf<String, Prop<*>>()

    /**
     * The cache key is the formula text itself, so later lookups of the same text read the cached
     * Prop's value instead of parsing again.
     */
    private fun prop(formula: String) = props.getOrPut(formula) { Evaluator(formula, page.context).parse() }

    private fun <T> find(themeClass: String, member: String, klass: Class<T>): T? {
        val formula = data.classes[themeClass]?.get(member)?.asString ?: return null
        // A null value casts to null and so falls back, but a value of another type makes
        // klass.cast throw ClassCastException instead of falling back, e.g. lineWidth given a
        // formula that evaluates to a Paint.
        return klass.cast(prop(formula).value)
    }

    override fun lineWidth(themeClass: String) =
        find(themeClass, "lineWidth", Dimension::class.java) ?: fallback.lineWidth(themeClass)

    override fun strokeColor(themeClass: String) =
        find(themeClass, "strokeColor", Paint::class.java) ?: fallback.strokeColor(themeClass)

    override fun fillColor(themeClass: String) =
        find(themeClass, "fillColor", Paint::class.java) ?: fallback.fillColor(themeClass)

    override fun strokeCap(themeClass: String) =
        find(themeClass, "strokeCap", StrokeCap::class.java) ?: fallback.strokeCap(themeClass)

    override fun strokeJoin(themeClass: String) =
        find(themeClass, "strokeJoin", StrokeJoin::class.java) ?: fallback.strokeJoin(themeClass)

    /**
     * Each element's value is cast to Dimension only as a check, and the Props themselves are
     * returned. An empty array gives an empty list, not the fallback; only a missing class or
     * missing dashes key falls back.
     */
    @Suppress("UNCHECKED_CAST")
    override fun dashes(themeClass: String): List<Prop<Dimension>> =
        data.classes[themeClass]?.get("dashes")?.asJsonArray?.map { element ->
            prop(element.asString).also { Dimension::class.java.cast(it.value) } as Prop<Dimension>
        } ?: fallback.dashes(themeClass)

    override fun cornerRadius(themeClass: String) =
        find(themeClass, "cornerRadius", Dimension::class.java) ?: fallback.cornerRadius(themeClass)

    override fun startMargin(themeClass: String) =
        find(themeClass, "startMargin", Dimension::class.java) ?: fallback.startMargin(themeClass)

    override fun endMargin(themeClass: String) =
        find(themeClass, "endMargin", Dimension::class.java) ?: fallback.endMargin(themeClass)

    /**
     * lineMarking is a nested object keyed by marking type, so a type absent from it falls back
     * just as a missing lineMarking object does.
     */
    override fun lineMarking(type: String, themeClass: String) =
        data.classes[themeClass]?.get("lineMarking")?.asJsonObject?.get(type)?.asString
            ?.let { String::class.java.cast(prop(it).value) } ?: fallback.lineMarking(type, themeClass)
}
