/*
 * Undoable removal of one geometry part from a shape, by position.
 */
package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.model.ShapeWithGeometry

class RemoveGeometryPart(val shape: ShapeWithGeometry, val index: Int) : Change {

    /**
     * Captured before any redo, so undo can put the same part back at index.
     */
    private val geometryPart = shape.geometry.parts[index]

    override fun redo() {
        shape.geometry.parts.removeAt(index)
    }

    override fun undo() {
        shape.geometry.parts.add(index, geometryPart)
    }
}
