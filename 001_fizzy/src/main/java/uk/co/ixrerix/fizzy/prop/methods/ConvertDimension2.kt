/*
 * Multiplies a Dimension2 argument by a Matrix33 that a subclass picks from the shape. It stays
 * registered as a listener on only the matrix prop used by the latest eval.
 */
package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Matrix33
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.Prop

abstract class ConvertDimension2(prop: Prop<out Shape>) :
        TypedMethod1<Shape, Dimension2, Dimension2>("ConvertDimension2", prop, Dimension2::class.java) {

    private var previousConversion: Prop<Matrix33>? = null

    /**
     * Swaps registrations only when the prop differs, so repeated evals with the same matrix add
     * no duplicate listeners.
     */
    private fun setPreviousConversion(newConversion: Prop<Matrix33>?) {
        if (previousConversion != newConversion) {
            previousConversion?.removeListener(this)
            previousConversion = newConversion
            newConversion?.addListener(this)
        }
    }

    override fun eval(a: Dimension2): Dimension2 {
        setPreviousConversion(conversion())
        return previousConversion!!.value * a
    }

    protected abstract fun conversion(): Prop<Matrix33>

    override fun noLongerNeeded() {
        super.noLongerNeeded()
        previousConversion?.removeListener(this)
    }

}
