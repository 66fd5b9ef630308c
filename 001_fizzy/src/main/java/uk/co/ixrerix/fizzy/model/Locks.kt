package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.evaluator.EvaluationContext

/**
 * What a shape's user may not change; no locks are defined yet.
 */
class Locks(val shape: Shape, val context: EvaluationContext)
