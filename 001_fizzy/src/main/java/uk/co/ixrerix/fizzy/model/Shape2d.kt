/*
 * A two-dimensional geometric shape with a default size of 1mm by 1mm and a default theme class of
 * "box". It can only be made through the factories or copyInto. Each of these runs the private
 * constructor and then postInit, so the theme default is set after base initialisation. Its
 * evaluation context wraps the shape with the 2D property type.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.evaluator.CompoundEvaluationContext
import uk.co.ixrerix.fizzy.evaluator.ThisContext
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.Shape2dPropType
import uk.co.ixrerix.fizzy.util.toFormula

class Shape2d private constructor(
    parent: ShapeParent,
    linkedFrom: Shape? = null,
    id: Int = parent.document().generateShapeId()

) : ShapeWithGeometry(parent, linkedFrom, id) {

    /**
     * Declared before locks, which reads context during initialisation.
     */
    override val context: CompoundEvaluationContext = createContext(ThisContext(this, Shape2dPropType.instance))

    override val transform = Shape2dTransform(this)

    override val locks = Locks(this, context)

    override val size = Dimension2Expression("(1mm,1mm)")

    override fun postInit() {
        super.postInit()
        // Runs after super.postInit, so this default replaces any theme formula the base class
        // sets.
        themeClass.formula = "box".toFormula()
    }

    companion object {

        fun create(parent: ShapeParent): Shape2d {
            val result = Shape2d(parent)
            result.postInit()
            return result
        }

        /**
         * Takes an explicit id and link source instead of generating a new id.
         */
        internal fun create(parent: ShapeParent, linkedFrom: Shape?, id: Int): Shape2d {
            val result = Shape2d(parent, linkedFrom, id)
            result.postInit()
            return result
        }
    }


    override fun copyInto(parent: ShapeParent, link: Boolean): Shape2d {
        // Linking records this shape as the source; the copy gets a new id from the default
        // argument.
        val newShape = Shape2d(parent, if (link) this else null)
        newShape.postInit()
        // Populated only after postInit, so the copy is fully initialised first.
        populateShape(newShape, link)
        return newShape
    }

}
