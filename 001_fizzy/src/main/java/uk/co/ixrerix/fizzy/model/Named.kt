package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.prop.Prop

/**
 * Found by name in a list (FindListItemMethod); implementations hold the name in a PropVariable.
 */
interface Named {
    val name: Prop<String>
}

interface NamedWithData : Named {
    val data: Prop<*>
}
