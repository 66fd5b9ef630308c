package uk.co.ixrerix.fizzy.model.history

/**
 * The document's undo and redo steps. Each step is one change, or every change made within a batch.
 */
class History {

    private val undoSteps = mutableListOf<List<Change>>()

    private val redoSteps = mutableListOf<List<Change>>()

    private var batch: MutableList<Change>? = null

    private var batchDepth = 0

    /**
     * Applies the change (redo) and records it; any steps that could have been redone are dropped.
     */
    fun makeChange(change: Change) {
        change.redo()
        redoSteps.clear()
        val open = batch
        if (open != null) open.add(change) else undoSteps.add(listOf(change))
    }

    /**
     * A batch begun within a batch joins the outer one.
     */
    fun beginBatch() {
        if (batchDepth++ == 0) batch = mutableListOf()
    }

    fun endBatch() {
        if (batchDepth == 0 || --batchDepth > 0) return
        val step = batch
        batch = null
        if (step != null && step.isNotEmpty()) undoSteps.add(step)
    }

    fun undo() {
        val step = undoSteps.removeLastOrNull() ?: return
        step.asReversed().forEach { it.undo() }
        redoSteps.add(step)
    }

    fun redo() {
        val step = redoSteps.removeLastOrNull() ?: return
        step.forEach { it.redo() }
        undoSteps.add(step)
    }

    fun canUndo() = undoSteps.isNotEmpty()

    fun canRedo() = redoSteps.isNotEmpty()
}
