/*
 * Callback contract through which a list reports each single-element insertion or removal.
 */
package uk.co.ixrerix.fizzy.collection

interface ListListener<T> {

    fun listChanged(list: FList<T>, item: T, index: Int, added: Boolean)

}
