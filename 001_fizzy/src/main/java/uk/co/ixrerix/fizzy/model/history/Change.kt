package uk.co.ixrerix.fizzy.model.history

/**
 * One edit of a document. redo makes it (History.makeChange calls redo first), undo reverts it.
 */
interface Change {

    fun undo()

    fun redo()
}
