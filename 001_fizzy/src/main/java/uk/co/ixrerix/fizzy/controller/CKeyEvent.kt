/*
 * Key press carrying a key name, compared against the constants below, and its typed text. A
 * handler calls consume to mark the event handled, and other code checks isConsumed.
 */
package uk.co.ixrerix.fizzy.controller

class CKeyEvent(
    val key: String,
    val text: String
) {

    companion object {

        val ENTER = "ENTER"
        val BACK_SPACE = "BACK_SPACE"
        val LEFT = "LEFT"
        val RIGHT = "RIGHT"
        val DELETE = "DELETE"
        val HOME = "HOME"
        val END = "END"
        val ESCAPE = "ESCAPE"
    }

    /**
     * Starts false, and nothing in this class sets it back once consume has been called.
     */
    internal var consumed = false

    fun consume() {
        consumed = true
    }

    fun isConsumed() = consumed

}
