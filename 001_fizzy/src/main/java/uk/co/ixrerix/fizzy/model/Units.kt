/*
 * Units that have a name and a scale. The companion's fixed units use factors relative to mm at
 * 1.0, for example ft = 25.4 × 12 = 304.8.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop

abstract class Units(val name: String) {

    abstract val scale : Double

    abstract fun conversion(a: Prop<*>): Prop<*>

    companion object {

        val mm = FixedUnits("mm", 1.0)
        val cm = FixedUnits("cm", 10.0)
        val m = FixedUnits("m", 1000.0)
        val km = FixedUnits("km", 1_000_000.0)

        val inch = FixedUnits("inch", 25.4)
        val ft = FixedUnits("ft", 25.4 * 12.0)
        val yard = FixedUnits("yard", 914.4)

        val defaultUnits = mm

    }
}
