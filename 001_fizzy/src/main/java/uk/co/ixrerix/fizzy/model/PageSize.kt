/*
 * Holds a page's paper and document sizes as variable properties and derives a scale from them.
 * Changing either size marks the scale dirty, and its listener then replaces the "pt" entry in the
 * units table with a new DynamicUnits tied to the scale. Callers look units up by name, getting
 * null or an exception when the name is unknown.
 */
package uk.co.ixrerix.fizzy.model

import kotlin.math.max
import uk.co.ixrerix.fizzy.model.Units.Companion.cm
import uk.co.ixrerix.fizzy.model.Units.Companion.ft
import uk.co.ixrerix.fizzy.model.Units.Companion.inch
import uk.co.ixrerix.fizzy.model.Units.Companion.km
import uk.co.ixrerix.fizzy.model.Units.Companion.m
import uk.co.ixrerix.fizzy.model.Units.Companion.mm
import uk.co.ixrerix.fizzy.model.Units.Companion.yard
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropListener
import uk.co.ixrerix.fizzy.prop.PropVariable

class PageSize {

    val paperSize = PropVariable(Dimension2(
        Dimension(210.0, mm),
        Dimension(297.0, mm)
    ))

    /**
     * Starts equal to the paper size, so the scale is initially 1.
     */
    val documentSize = PropVariable(paperSize.value)

    /**
     * Takes the larger of the two axis ratios, so a 420 by 297 mm document on 210 by 297 mm paper
     * gives max(2.0, 1.0) = 2.0.
     */
    val scaleProp: Prop<Double> = PropCalculation2<Double, Dimension2, Dimension2>("PageSize.scaleProp", true, paperSize, documentSize) { paper, doc ->
        max( doc.x / paper.x, doc.y / paper.y )
    }.apply { expectedMaxListeners = 1000 }

    val scale: Double
        get() = scaleProp.value


    /**
     * Rebuilds the "pt" units whenever the scale changes.
     */
    private val scalePropListener = object : PropListener {
        override fun dirty(prop: Prop<*>) {
            unitsMap["pt"] = DynamicUnits("pt", scaleProp, 0.35277777777777775)
        }
    }

    init {
        scaleProp.addListener(scalePropListener)
    }

    private val unitsMap = mutableMapOf(
        "mm"  to mm,
        "cm"  to cm,
        "m"   to m,
        "km"  to km,
        "inch" to inch,
        "ft"  to ft,
        "yard" to yard,
        "pt"  to DynamicUnits("pt", scaleProp, 0.35277777777777775)
    )

    fun units(): Collection<Units> = unitsMap.values

    fun findUnits(name: String) = unitsMap[name]

    /**
     * Unlike findUnits, this throws an exception for an unknown name rather than returning null.
     */
    fun getUnits(name: String) = unitsMap[name] ?: throw IllegalArgumentException("Unknown units : $name")

}
