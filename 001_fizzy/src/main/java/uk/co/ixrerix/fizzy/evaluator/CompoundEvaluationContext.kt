package uk.co.ixrerix.fizzy.evaluator

/**
 * Asks each context in turn; the first one that knows the name wins.
 */
class CompoundEvaluationContext(val contexts: List<EvaluationContext>) : EvaluationContext {

    override fun findProp(name: String) = contexts.firstNotNullOfOrNull { it.findProp(name) }

    override fun findMethod(name: String) = contexts.firstNotNullOfOrNull { it.findMethod(name) }
}
