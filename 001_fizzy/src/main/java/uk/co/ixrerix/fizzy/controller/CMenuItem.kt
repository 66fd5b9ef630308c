/*
 * Menu entry with a label, an action to run, and an optional Boolean property for a toggle entry.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.prop.PropVariable

data class CMenuItem(
    val label: String,
    val action: () -> Unit,
    val toggle: PropVariable<Boolean>? = null
)
