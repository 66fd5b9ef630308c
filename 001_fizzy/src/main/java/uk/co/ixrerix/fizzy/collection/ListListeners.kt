/*
 * Broadcasts list changes to every registered ListListener, passing added as true for insertions
 * and false for removals.
 */
package uk.co.ixrerix.fizzy.collection

import uk.co.ixrerix.fizzy.util.Listeners

class ListListeners<T> : Listeners<ListListener<T>>() {

    fun fireAdded(list: FList<T>, element: T, index: Int) {
        forEach {
            it.listChanged(list, element, index, true)
        }
    }

    fun fireRemoved(list: FList<T>, element: T, index: Int) {
        forEach {
            it.listChanged(list, element, index, false)
        }
    }

}
