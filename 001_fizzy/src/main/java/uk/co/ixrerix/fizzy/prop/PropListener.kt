/*
 * Callback that a Prop calls with itself when it becomes dirty.
 */
package uk.co.ixrerix.fizzy.prop

interface PropListener {

    fun dirty(prop: Prop<*>)
}
