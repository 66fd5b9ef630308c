package uk.co.ixrerix.fizzy.prop

/**
 * The fields and methods that a formula can reach through '.' on a value of type T.
 */
open class PropType<T : Any>(val klass: Class<T>) {

    open fun findField(prop: Prop<T>, name: String): Prop<*>? = null

    open fun findMethod(prop: Prop<T>, name: String): PropMethod<*, *>? = null

    companion object {

        // Most specific classes first, as the first type whose class matches is used.
        private val types: List<PropType<*>> by lazy {
            listOf<PropType<*>>(
                Shape1dPropType.instance, Shape2dPropType.instance,
                AlongControlPointPropType.instance, AroundControlPointPropType.instance, ControlPointPropType.instance,
                AreaPropType.instance, ThemePropType.instance, DocumentPropType.instance, GeometryPropType.instance, CustomPropertyShortcutPropType.instance,
                Dimension2PropType.instance, Vector2PropType.instance, DimensionPropType.instance
            )
        }

        @Suppress("UNCHECKED_CAST")
        fun forValue(value: Any): PropType<Any>? = types.firstOrNull { it.klass.isInstance(value) } as PropType<Any>?
    }
}
