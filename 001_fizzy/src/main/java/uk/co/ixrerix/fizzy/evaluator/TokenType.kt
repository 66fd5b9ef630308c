/*
 * Token kinds; UNKNOWN lasts until Token.accept sees non-whitespace.
 */
package uk.co.ixrerix.fizzy.evaluator

enum class TokenType { UNKNOWN, NUMBER, IDENTIFIER, OPERATOR, STRING }
