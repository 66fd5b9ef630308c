/*
 * Requires an implementer to expose its ChangeListeners<T> through changeListeners.
 */
package uk.co.ixrerix.fizzy.util

interface HasChangeListeners<T> {
    val changeListeners: ChangeListeners<T>
}
