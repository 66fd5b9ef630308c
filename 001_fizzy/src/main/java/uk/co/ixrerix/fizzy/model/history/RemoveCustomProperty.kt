/*
 * Undoable removal of one custom property from a list, by position.
 */
package uk.co.ixrerix.fizzy.model.history

import uk.co.ixrerix.fizzy.model.CustomPropertyList

class RemoveCustomProperty(val customProperties: CustomPropertyList, val index: Int) : Change {

    /**
     * Read at construction, before redo removes it, so undo can reinsert it.
     */
    val customProperty = customProperties[index]

    override fun redo() {
        customProperties.removeAt(index)
    }

    override fun undo() {
        customProperties.add(index, customProperty)
    }
}
