/*
 * Sends one change to every listener; a bare call reports CHANGE with no detail.
 */
package uk.co.ixrerix.fizzy.util

class ChangeListeners<T> : Listeners<ChangeListener<T>>() {

    fun fireChanged(item: T, changeType: ChangeType = ChangeType.CHANGE, obj: Any? = null) {
        forEach { it.changed(item, changeType, obj) }
    }
}
