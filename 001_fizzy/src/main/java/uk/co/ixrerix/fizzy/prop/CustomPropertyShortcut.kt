package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.CustomPropertyList
import uk.co.ixrerix.fizzy.prop.methods.FindListItemDataMethod

/**
 * Lets a formula write CustomProperty.Foo for the value of the document's custom property named Foo.
 */
class CustomPropertyShortcut(val customProperties: CustomPropertyList)

class CustomPropertyShortcutPropType private constructor() : PropType<CustomPropertyShortcut>(CustomPropertyShortcut::class.java) {

    override fun findField(prop: Prop<CustomPropertyShortcut>, name: String): Prop<*>? =
        FindListItemDataMethod(prop, "CustomProperties") { it.customProperties }.apply { setArg(PropConstant(name)) }

    companion object {
        val instance = CustomPropertyShortcutPropType()
    }
}
