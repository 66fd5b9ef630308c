/*
 * Base for geometry parts placed at one point expression: it registers itself as a listener on
 * that point, adds it to the metadata as a "Point" cell, and passes it the evaluation context
 * after the superclass does.
 */
package uk.co.ixrerix.fizzy.model.geometry

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.MetaDataCell
import uk.co.ixrerix.fizzy.prop.Dimension2Expression

abstract class AbstractGeometryPart(point: Dimension2Expression) : GeometryPart() {

    val point: Dimension2Expression = point

    init {
        point.addListener(this)
    }

    override fun addEarlyMetaData(metaData: MetaData) {
        super.addEarlyMetaData(metaData)
        metaData.cells.add(MetaDataCell("Point", point))
    }

    override fun setContext(context: EvaluationContext) {
        super.setContext(context)
        point.setContext(context)
    }

}
