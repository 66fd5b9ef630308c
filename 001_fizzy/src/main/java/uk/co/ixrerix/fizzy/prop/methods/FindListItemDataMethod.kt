/*
 * Looks up an item by name in a list taken from the target value and returns that item's data
 * value. It registers as a listener on the list, the matched item's name and its data.
 * noLongerNeeded drops all three registrations.
 */
package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.collection.FList
import uk.co.ixrerix.fizzy.collection.ListListener
import uk.co.ixrerix.fizzy.model.NamedWithData
import uk.co.ixrerix.fizzy.prop.Prop

class FindListItemDataMethod<S : Any, T : NamedWithData>(

        prop: Prop<out S>,
        private val listName: String,
        private val listGetter: ((S) -> FList<T>)

) : TypedMethod1<S, String, Any>("FindListItemValue", prop, String::class.java), ListListener<T> {

    private var itemName: Prop<String>? = null
    private var itemProp: Prop<*>? = null
    private var list: FList<T>? = null

    /**
     * Never constant, because the result depends on list contents and item data that can change
     * while the argument stays the same.
     */
    override fun isConstant() = false

    /**
     * Every list notification marks the result dirty, whatever the item, the index or whether the
     * item was added.
     */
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

    private fun setItemProp(newItemProp: Prop<*>?) {
        if (itemProp != newItemProp) {
            itemProp?.removeListener(this)
            newItemProp?.addListener(this)
            itemProp = newItemProp
        }
    }

    private fun setList(newList: FList<T>?) {
        if (list != newList) {
            list?.listeners?.apply { remove(this@FindListItemDataMethod) }
            list = newList
            newList?.listeners?.apply { add(this@FindListItemDataMethod) }
        }
    }

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        list?.listeners?.remove(this)
        itemName?.removeListener(this)
        itemProp?.removeListener(this)
    }

    /**
     * Scans from the start and returns the first item whose name value equals a, so duplicate
     * names resolve to the earliest one. For example, with items x, y, x and a = "x", the first
     * x's data is returned. If nothing matches, it throws with the list name.
     */
    override fun eval(a: String): Any {
        setList(listGetter(prop.value))
        list?.forEach {
            if (it.name.value == a) {
                setItemName(it.name)
                setItemProp(it.data)
                return it.data.value
            }
        }
        throw RuntimeException("Item $a not found in $listName")
    }

    override fun toString() = "FindListItemDataMethod $listName"
}
