/*
 * Supplies the shape transform's fromLocalToPage matrix as the conversion for a Dimension2.
 */
package uk.co.ixrerix.fizzy.prop.methods

import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.prop.Prop

class LocalToPage(

        prop: Prop<out Shape>

) : ConvertDimension2(prop) {

    override fun conversion() = prop.value.transform.fromLocalToPage

}
