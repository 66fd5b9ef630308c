package uk.co.ixrerix.fizzy.util

interface ChangeListener<T> {

    /**
     * [obj] is any extra detail of the change, such as an added or removed item.
     */
    fun changed(item: T, changeType: ChangeType, obj: Any?)
}
