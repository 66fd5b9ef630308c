package uk.co.ixrerix.fizzy.collection

/**
 * A list whose [listeners] hear of every item added or removed (see [MutableFList]).
 */
open class FList<T>(open val backing: List<T>) : List<T> by backing {

    val listeners = ListListeners<T>()

}
