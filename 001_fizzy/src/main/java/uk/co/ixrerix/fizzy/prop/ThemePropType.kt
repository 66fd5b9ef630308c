/*
 * Maps method names called on a Theme property to callable wrappers. findMethod matches the name
 * and builds a PropMethod1, or a PropMethod2 for lineMarking, labelled with "Theme." plus the
 * name. Each wrapper forwards its String arguments to the Theme method of the same name on the
 * property's value. Names not listed go to the base PropType. The private constructor leaves the
 * companion's instance as the only one.
 */
package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.model.Theme

class ThemePropType private constructor() : PropType<Theme>(Theme::class.java) {

    /**
     * A new wrapper is built on every lookup, and its lambda reads prop.value only when run, so it
     * uses the Theme held at call time. For lineMarking the first String becomes vType and the
     * second vClass.
     */
    override fun findMethod(prop: Prop<Theme>, name: String): PropMethod<*, *>? = when (name) {
            "startMargin" -> PropMethod1("Theme.startMargin", prop, String::class.java) { vClass ->
                prop.value.startMargin(vClass)
            }
            "lineWidth" -> PropMethod1("Theme.lineWidth", prop, String::class.java) { vClass ->
                prop.value.lineWidth(vClass)
            }
            "dashes" -> PropMethod1("Theme.dashes", prop, String::class.java) { vClass ->
                prop.value.dashes(vClass)
            }
            "fillColor" -> PropMethod1("Theme.fillColor", prop, String::class.java) { vClass ->
                prop.value.fillColor(vClass)
            }
            "strokeJoin" -> PropMethod1("Theme.strokeJoin", prop, String::class.java) { vClass ->
                prop.value.strokeJoin(vClass)
            }
            "strokeCap" -> PropMethod1("Theme.strokeCap", prop, String::class.java) { vClass ->
                prop.value.strokeCap(vClass)
            }
            "cornerRadius" -> PropMethod1("Theme.cornerRadius", prop, String::class.java) { vClass ->
                prop.value.cornerRadius(vClass)
            }
            "lineMarking" -> PropMethod2("Theme.lineMarking", prop, String::class.java, String::class.java) { vType, vClass ->
                prop.value.lineMarking(vType, vClass)
            }
            "endMargin" -> PropMethod1("Theme.endMargin", prop, String::class.java) { vClass ->
                prop.value.endMargin(vClass)
            }
            "strokeColor" -> PropMethod1("Theme.strokeColor", prop, String::class.java) { vClass ->
                prop.value.strokeColor(vClass)
            }
            else -> super.findMethod(prop, name)
        }


    companion object {
        /**
         * Created once when the companion object is initialised and shared by all callers.
         */
        val instance = ThemePropType()
    }
}
