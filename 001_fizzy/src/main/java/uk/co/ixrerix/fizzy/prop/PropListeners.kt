/*
 * A Listeners collection whose fireDirty passes the prop to each listener's dirty.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.util.Listeners

class PropListeners : Listeners<PropListener>() {

    fun fireDirty(prop: Prop<*>) {
        forEach { it.dirty(prop) }
    }
}
