/*
 * Turns a PartN field on a Geometry prop into a PartField, a calculation listening both to the
 * geometry prop and to the part list of the geometry it holds, so a change of geometry or an added
 * or removed part marks it dirty and the part is fetched by index on the next read.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.collection.FList
import uk.co.ixrerix.fizzy.collection.ListListener
import uk.co.ixrerix.fizzy.model.geometry.AbstractGeometryPart
import uk.co.ixrerix.fizzy.model.geometry.Geometry

/**
 * A geometry's parts by number: Part1, Part2...
 */
class GeometryPropType private constructor() : PropType<Geometry>(Geometry::class.java) {

    override fun findField(prop: Prop<Geometry>, name: String): Prop<*>? {
        // Part3 gives 3; Part, Partx or other names give null, and Part0 or Part-1 are turned down
        // below.
        val number = if (name.startsWith("Part")) name.substring(4).toIntOrNull() else null
        return if (number != null && number > 0) PartField(prop, number - 1) else super.findField(prop, name)
    }

    /**
     * The part at [index], which changes as parts are added or removed.
     */
    private class PartField(private val geometry: Prop<Geometry>, private val index: Int)
        : PropCalculation<AbstractGeometryPart>("Geometry.Part${index + 1}", false), ListListener<AbstractGeometryPart> {

        init {
            geometry.addListener(this)
            geometry.value.parts.listeners.add(this)
        }

        override fun listChanged(list: FList<AbstractGeometryPart>, item: AbstractGeometryPart, index: Int, added: Boolean) {
            dirty = true
        }

        /**
         * An index past the end is not rejected at lookup; it throws only when the value is read.
         */
        override fun eval() = geometry.value.parts.getOrNull(index) ?: throw RuntimeException("Geometry has no Part${index + 1}")

        override fun noLongerNeeded() {
            super.noLongerNeeded()
            geometry.removeListener(this)
            geometry.value.parts.listeners.remove(this)
        }
    }

    companion object {
        val instance = GeometryPropType()
    }
}
