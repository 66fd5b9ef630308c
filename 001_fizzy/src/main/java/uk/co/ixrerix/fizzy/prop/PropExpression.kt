package uk.co.ixrerix.fizzy.prop

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.Evaluator
import uk.co.ixrerix.fizzy.evaluator.constantsContext

/**
 * A cell: a formula, parsed in its context into a Prop (its calculated property), whose value must be a [klass].
 * The formula is parsed when first needed, and again after the formula or the context changes.
 */
abstract class PropExpression<T : Any>(formula: String, val klass: Class<T>, context: EvaluationContext = constantsContext)
    : PropCalculation<T>("PropExpression", true) {

    var context: EvaluationContext = context
        private set

    private var calculated: Prop<*>? = null

    var formula: String = formula
        set(v) {
            if (field != v) {
                field = v
                val wasDirty = dirty
                unparse()
                // A new formula is a change even when nothing has read the old value yet.
                if (wasDirty) notifyListeners()
            }
        }

    abstract val defaultValue: T

    abstract fun toFormula(value: T): String

    abstract fun copy(link: Boolean): PropExpression<T>

    override var value: T
        get() = super.value
        set(v) {
            formula = toFormula(v)
        }

    fun setContext(context: EvaluationContext) {
        if (this.context !== context) {
            this.context = context
            unparse()
        }
    }

    private fun unparse() {
        calculated?.removeListener(this)
        calculated = null
        dirty = true
    }

    fun calculatedProperty(): Prop<*> {
        return calculated ?: Evaluator(formula, context).parse().also {
            calculated = it
            it.addListener(this)
        }
    }

    override fun eval(): T {
        if (formula.isBlank()) return defaultValue
        val v = calculatedProperty().value
        if (!klass.kotlin.javaObjectType.isInstance(v)) {
            throwExpectedType(klass.kotlin.javaObjectType.simpleName, calculatedProperty())
        }
        @Suppress("UNCHECKED_CAST")
        return v as T
    }

    override fun isConstant() = calculatedProperty().isConstant()

    fun copyFrom(other: PropExpression<T>, link: Boolean) {
        formula = other.formula
    }

    open fun valueString() = toFormula(value)

    override fun toString() = "${javaClass.simpleName} $formula"
}
