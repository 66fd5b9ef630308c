/*
 * Exposes AroundControlPoint members by name through one shared instance, building a fresh field
 * wrapper on each lookup and passing names it does not handle to ControlPointPropType.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.controlpoint.AroundControlPoint

class AroundControlPointPropType private constructor() : ControlPointPropType<AroundControlPoint>(AroundControlPoint::class.java) {

    companion object {
        val instance = AroundControlPointPropType()
    }

    /**
     * Normal and Tangent are PropDependency1 lambdas that read the captured prop, unlike the other
     * fields, whose PropField lambda reads from the prop passed to it.
     */
    override fun findField(prop: Prop<AroundControlPoint>, name: String) = when (name) {
        "Normal" -> PropDependency1("AroundControlPoint.Normal", prop) { prop.value.normal }
        "AroundShape" -> PropField("AroundControlPoint.AroundShape", prop) { p -> p.value.aroundShape }
        "Max" -> PropField("AroundControlPoint.Max", prop) { p -> p.value.max }
        "Min" -> PropField("AroundControlPoint.Min", prop) { p -> p.value.min }
        "Along" -> PropField("AroundControlPoint.Along", prop) { p -> p.value.along }
        "Tangent" -> PropDependency1("AroundControlPoint.Tangent", prop) { prop.value.tangent }
        else -> super.findField(prop, name)
    }

}
