/*
 * Undoable removal of a shape's scratch at index; undo reinserts the scratch captured at
 * construction.
 */
package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.model.Shape

class RemoveScratch(val shape: Shape, val index: Int) : Change {

    val scratch = shape.scratches[index]

    override fun redo() {
        shape.scratches.removeAt(index)
    }

    override fun undo() {
        shape.scratches.add(index, scratch)
    }

}
