package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.collection.MutableFList
import uk.co.ixrerix.fizzy.evaluator.CompoundEvaluationContext
import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.prop.DocumentPropType
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropConstant
import uk.co.ixrerix.fizzy.prop.PropMethod
import uk.co.ixrerix.fizzy.prop.PropVariable
import uk.co.ixrerix.fizzy.prop.ThemePropType

/**
 * Adds itself to the document's pages. Page coordinates are its shapes' parent coordinates.
 */
class Page(val document: Document) : ShapeParent {

    val theme = PropVariable<Theme>(DefaultTheme(this))

    val pageSize = PageSize()

    override val children = MutableFList<Shape>()

    private val documentProp = PropConstant(document)

    /**
     * What the shapes of this page see beyond their own fields: the document's fields (Shape12, Name,
     * CustomProperties, CustomProperty), this page's units (so pt follows the page scale), the
     * theme's methods (following changes of theme), then the constants.
     */
    val context: EvaluationContext = CompoundEvaluationContext(listOf(object : EvaluationContext {

        override fun findProp(name: String): Prop<*>? =
            DocumentPropType.instance.findField(documentProp, name) ?: pageSize.findUnits(name)?.let { PropConstant(it) }

        override fun findMethod(name: String): PropMethod<*, *>? = ThemePropType.instance.findMethod(theme, name)

    }, constantsContext))

    init {
        document.pages.add(this)
    }

    override fun document() = document

    override fun localToPage(point: Dimension2) = point

    override fun pageToLocal(point: Dimension2) = point
}
