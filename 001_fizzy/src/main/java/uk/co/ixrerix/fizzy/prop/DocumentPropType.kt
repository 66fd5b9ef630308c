/*
 * Maps field names on a Document property to child props: ShapeN to the shape with id N, fixed
 * names to custom properties or the name, and anything else to the base lookup.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Document

class DocumentPropType() : PropType<Document>(Document::class.java) {

    override fun findField(prop: Prop<Document>, name: String): Prop<*>? {
        // Handle Shape123 (where 123 is the shape's id).
        if (name.startsWith("Shape")) {
            try {
                // Drops the five-letter prefix, so Shape42 gives 42; a non-numeric rest such as
                // ShapeSheet throws and is caught below.
                val id = name.substring(5).toInt()
                // A numeric id with no matching shape is an error, not a fall-through to the other
                // fields.
                val shape = prop.value.findShape(id) ?: throw RuntimeException("Shape $id not found in document")
                return PropValue(shape)

            } catch (e: NumberFormatException) {
                // Not a shape id, so fall through to the other fields.
            }
        }

        when (name) {
            "CustomProperties" -> return PropValue(prop.value.customProperties)
            "CustomProperty" -> return PropValue(CustomPropertyShortcut(prop.value.customProperties))
            "Name" -> return PropField(
                "Document.Name", prop,
                { prop.value.name })
        }
        return super.findField(prop, name)
    }

    companion object {
        val instance = DocumentPropType()
    }
}
