/*
 * Mutable list that keeps its elements in a backing list and tells listeners about each element
 * added or removed, with that element's index. Every mutating method changes the backing list
 * first and then fires one event per element, so a listener reading the list sees the change
 * already made. Bulk removals and clear go through remove and removeAt, so they fire events the
 * same way. Iterators and subList hand out the backing list's own views, so edits made through
 * them reach the backing list without firing any event.
 */
package uk.co.ixrerix.fizzy.collection

open class MutableFList<T>(override val backing: MutableList<T> = mutableListOf())

    : FList<T>(backing), MutableList<T> {


    ////////////////////////////////////////////////////////////////////////////////
    //     Mutating methods   (Add)
    ////////////////////////////////////////////////////////////////////////////////

    override fun add(element: T): Boolean {
        if (backing.add(element)) {
            // The element was appended, so its index is the last one.
            listeners.fireAdded(this, element, backing.size - 1)
            return true
        }
        return false
    }

    fun addAll(vararg elements: T): Boolean {
        var added = false
        for ( ele in elements) {
            if (backing.add(ele)) {
                added = true
                // Each element is announced as soon as it is appended, so for an empty list adding
                // a and b reports a at 0 and then b at 1.
                listeners.fireAdded(this, ele, backing.size - 1)
            }
        }
        return added
    }

    override fun addAll(elements: Collection<T>): Boolean {
        var added = false
        for ( ele in elements) {
            if (backing.add(ele)) {
                added = true
                listeners.fireAdded(this, ele, backing.size - 1)
            }
        }
        return added
    }

    override fun add(index: Int, element: T) {
        backing.add(index, element)
        listeners.fireAdded(this, element, index)
    }


    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        // i moves forward after each insert so the elements keep their order: inserting [a, b] at
        // 2 puts a at 2 and b at 3. The result is false only when elements is empty.
        var i = index
        var added = false
        for ( ele in elements) {
            backing.add(i, ele)
            added = true
            listeners.fireAdded(this, ele, i)
            i++
        }
        return added
    }

    ////////////////////////////////////////////////////////////////////////////////
    //    Mutating methods (Remove)
    ////////////////////////////////////////////////////////////////////////////////


    override fun removeAll(elements: Collection<T>): Boolean {
        var removed = false
        // Each entry removes only one matching occurrence, so a value listed twice removes up to
        // two copies.
        for ( ele in elements) {
            if (remove(ele)) {
                removed = true
            }
        }
        return removed
    }

    override fun clear() {
        // A snapshot is iterated because remove shrinks the backing list. Items go front to back,
        // so for [a, b] the events report a at 0 and then b at 0.
        backing.toList().forEach { item ->
            remove(item)
        }
    }

    override fun remove(element: T): Boolean {
        // A null element is never removed, and the call returns false.
        if (element == null) return false
        // Only the first occurrence is found and removed.
        val index = backing.indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun removeAt(index: Int): T {
        // The event is fired after removal and carries the index the element had.
        val result = backing.removeAt(index)
        listeners.fireRemoved(this, result, index)
        return result
    }

    fun removeLast(): T {
        // On an empty list the index is -1, so backing.removeAt throws.
        return removeAt(size - 1)
    }

    ////////////////////////////////////////////////////////////////////////////////
    //     Mutating methods  (modify)
    ////////////////////////////////////////////////////////////////////////////////

    override fun set(index: Int, element: T): T {
        val result = backing.set(index, element)
        // A replacement is reported as a removal of the old value followed by an addition of the
        // new one, both at the same index.
        listeners.fireRemoved(this, result, index)
        listeners.fireAdded(this, element, index)
        return result
    }

    ////////////////////////////////////////////////////////////////////////////////
    //     Mutating methods  ( no/change )
    ////////////////////////////////////////////////////////////////////////////////

    override fun iterator(): kotlin.collections.MutableIterator<T> {
        return backing.iterator()
    }

    override fun listIterator(): kotlin.collections.MutableListIterator<T> {
        return backing.listIterator()
    }

    override fun listIterator(index: Int): kotlin.collections.MutableListIterator<T> {
        return backing.listIterator(index)
    }

    override fun subList(fromIndex: Int, toIndex: Int): kotlin.collections.MutableList<T> {
        return backing.subList(fromIndex, toIndex)
    }

    ////////////////////////////////////////////////////////////////////////////////
    //     Mutating methods  ( no/change and alter FList version of method)
    ////////////////////////////////////////////////////////////////////////////////

    override fun retainAll(elements: Collection<T>): Boolean = removeAll(backing.filter { !elements.contains(it) })

    /**
     * Prints only the elements, not the listeners.
     */
    override fun toString() = backing.toString()

}
