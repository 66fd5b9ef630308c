/*
 * Adapts a lambda to PropListener, forwarding each dirty prop to it.
 */
package uk.co.ixrerix.fizzy.prop

class PropListenerLambda(private val action: (Prop<*>) -> Unit) : PropListener {

    override fun dirty(prop: Prop<*>) {
        action(prop)
    }
}
