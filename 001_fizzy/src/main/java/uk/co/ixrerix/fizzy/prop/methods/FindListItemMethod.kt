/*
 * Finds an item by name in a list taken from a shape and returns the item itself rather than its
 * data. It registers as a listener on the list and on the matched item's name, and on nothing else
 * in the item.
 */
package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.collection.FList
import uk.co.ixrerix.fizzy.collection.ListListener
import uk.co.ixrerix.fizzy.model.Named
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.Prop

class FindListItemMethod<T : Named>(

        shape: Prop<out Shape>,
        private val listName: String,
        private val listGetter: ((Shape) -> FList<T>)

) : TypedMethod1<Shape, String, Any>("FindListItem", shape, String::class.java), ListListener<T> {

    private var itemName: Prop<String>? = null
    private var list: FList<T>? = null

    override fun isConstant() = false

    override fun listChanged(list: FList<T>, item: T, index: Int, added: Boolean) {
        dirty = true
    }

    private fun setItemName(newItemName: Prop<String>?) {
        if (itemName != newItemName) {
            itemName?.removeListener(this)
            itemName = newItemName
            newItemName?.addListener(this)
        }
    }

    /**
     * The list is tracked through its own listener collection, and nothing changes when the same
     * list comes back.
     */
    private fun setList(newList: FList<T>?) {
        if (list != newList) {
            list?.listeners?.apply { remove(this@FindListItemMethod) }
            list = newList
            newList?.listeners?.apply { add(this@FindListItemMethod) }
        }
    }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        list?.listeners?.remove(this)
        itemName?.removeListener(this)
    }

    /**
     * Returns the first item whose name value equals a, so duplicates resolve to the earliest one.
     * The list and name registrations are moved before returning. If nothing matches, it throws
     * with the list name.
     */
    override fun eval(a: String): Any {
        setList(listGetter(prop.value))
        list?.forEach {
            if (it.name.value == a) {
                setItemName(it.name)
                return it
            }
        }
        throw RuntimeException("Item $a not found in $listName")
    }

    override fun toString() = "FindListItemMethod $listName"
}
