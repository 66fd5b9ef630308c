/*
 * Adapts a four-argument lambda into a ListListener, so callers can subscribe without declaring a
 * class.
 */
package uk.co.ixrerix.fizzy.collection

class ListListenerLambda<T>(private val lambda: (FList<T>, T, Int, Boolean) -> Unit)
    : ListListener<T> {

    override fun listChanged(list: FList<T>, item: T, index: Int, added: Boolean) {
        lambda(list, item, index, added)
    }

}
