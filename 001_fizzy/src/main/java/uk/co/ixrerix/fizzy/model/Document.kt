package uk.co.ixrerix.fizzy.model

import java.io.File
import uk.co.ixrerix.fizzy.collection.MutableFList
import uk.co.ixrerix.fizzy.model.history.History
import uk.co.ixrerix.fizzy.prop.PropVariable

class Document {

    val history = History()

    val pages = MutableFList<Page>()

    val customProperties = CustomPropertyList()

    val name = PropVariable("Untitled")

    /**
     * The file this document was loaded from, or null for a new document.
     */
    var file: File? = null

    private var lastShapeId = 0

    /**
     * Skips ids already taken, e.g. by shapes loaded with the ids of their file.
     */
    fun generateShapeId(): Int {
        do {
            lastShapeId++
        } while (findShape(lastShapeId) != null)
        return lastShapeId
    }

    /**
     * Searches every page, and the children of each shape.
     */
    fun findShape(id: Int): Shape? = pages.firstNotNullOfOrNull { findShape(it, id) }

    private fun findShape(parent: ShapeParent, id: Int): Shape? {
        for (shape in parent.children) {
            if (shape.id == id) return shape
            findShape(shape, id)?.let { return it }
        }
        return null
    }
}
