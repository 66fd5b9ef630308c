package uk.co.ixrerix.fizzy.evaluator

/**
 * index is the position in the formula where the fault was found (-1 when not yet known).
 */
class EvaluationException(message: String, val index: Int) : RuntimeException(message)
