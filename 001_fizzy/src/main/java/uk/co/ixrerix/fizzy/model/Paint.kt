/*
 * Declares a FizzyType whose implementations report whether they are visible.
 */
package uk.co.ixrerix.fizzy.model

interface Paint : FizzyType {

    val isVisible : Boolean

}
