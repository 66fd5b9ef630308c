/*
 * Builds one lexical token a character at a time. accept appends a character that fits the token's
 * kind and returns false otherwise, which ends the token for the caller. While the type is
 * UNKNOWN, the first character fixes the kind. String tokens keep their escape and closing-quote
 * state in literal and ended.
 */
package uk.co.ixrerix.fizzy.evaluator

class Token(
    val startIndex: Int,
    text: String = "",
    type: TokenType = TokenType.UNKNOWN
) {

    var type: TokenType = type

    private val buffer = StringBuffer(text)

    val text: String
        get() = buffer.toString()

    var operator: Operator = Operator.NONE

    var ended: Boolean = false
    var literal: Boolean = false

    fun accept(c: Char): Boolean {
        // Whitespace is refused for every type except STRING, including UNKNOWN, so it never
        // starts a token.
        if (type != TokenType.STRING && c.isWhitespace()) return false

        return when (type) {
            TokenType.UNKNOWN -> {
                if (Character.isDigit(c)) {
                    type = TokenType.NUMBER
                    doAccept(c, true)

                } else if (c == '"') {
                    type = TokenType.STRING
                    true

                } else if (Character.isJavaIdentifierStart(c)) {
                    type = TokenType.IDENTIFIER
                    doAccept(c, true)

                } else {
                    // The type becomes OPERATOR even when this character is not an operator
                    // character and is rejected.
                    type = TokenType.OPERATOR
                    doAccept(c, Operator.isOperatorChar(c))

                }
            }
            TokenType.NUMBER -> {
                doAccept(c, Character.isDigit(c) || c == '.')
            }
            TokenType.STRING -> {
                if (ended) {
                    return false
                } else if (literal) {
                    // The previous character was a backslash
                    literal = false
                    // After a backslash, n and t become newline and tab; any other character, a
                    // quote included, is stored as is.
                    return when (c) {
                        'n' -> doAccept('\n', true)
                        't' -> doAccept('\t', true)
                        else -> doAccept(c, true)
                    }
                } else if (c == '"') {
                    // Neither quote is stored, and once ended is set every later character is
                    // refused.
                    ended = true
                    true
                } else if (c == '\\') {
                    literal = true
                    true
                } else {
                    doAccept(c, true)
                }
            }

            TokenType.IDENTIFIER -> {
                doAccept(c, Character.isJavaIdentifierPart(c))
            }

            TokenType.OPERATOR -> {
                doAccept(c, Operator.isOperatorChar(c))
            }
        }
    }

    private fun doAccept(c: Char, accept: Boolean): Boolean {
        if (accept) {
            buffer.append(c)
        }
        return accept
    }

    fun toDouble(): Double {
        try {
            return text.toDouble()
        } catch (e: Exception) {
            // A failed parse is reported with the token's start index.
            throw EvaluationException("Expected a number, but found " + text, startIndex)
        }
    }

    override fun toString() = "Token $type : '$text'"
}
