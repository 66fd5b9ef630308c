/*
 * Undoable removal of a shape's snap point at index; construction reads the point, so index must
 * then be in range.
 */
package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.model.Shape

class RemoveSnapPoint(val shape: Shape, val index: Int) : Change {

    val snapPoint = shape.snapPoints[index]

    override fun redo() {
        shape.snapPoints.removeAt(index)
    }

    override fun undo() {
        shape.snapPoints.add(index, snapPoint)
    }
}
