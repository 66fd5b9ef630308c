/*
 * Pairs an operator symbol with its precedence. NONE has an empty symbol and precedence 0.
 */
package uk.co.ixrerix.fizzy.evaluator

open class Operator(val symbol: String, val precedence: Int) {

    override fun toString() = "Operator $symbol"

    companion object {
        val NONE = Operator("", 0)

        /**
         * True for any of the eight characters + - * / < > = .
         */
        fun isOperatorChar(c: Char) = c in "+-*/<>=."
    }
}
