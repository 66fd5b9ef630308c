/*
 * Turns a formula string into a tree of Props in two passes. tokenize fills tokens, splitting runs
 * of operator characters into known symbols. A recursive descent parser then walks the list with
 * pos as its cursor. parseBinary climbs precedence, parseUnary handles minus, parsePostfix handles
 * fields and method calls, and parsePrimary reads numbers with optional units, strings, names,
 * brackets and pairs. Names resolve through the EvaluationContext, operand kinds are checked
 * against current values during parsing, and every fault is an EvaluationException with its index
 * in the text.
 */
package uk.co.ixrerix.fizzy.evaluator

import uk.co.ixrerix.fizzy.model.Angle
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Units
import uk.co.ixrerix.fizzy.model.Vector2
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropConstant
import uk.co.ixrerix.fizzy.prop.PropType

/**
 * Parses a formula into a Prop. Binding from loosest to tightest: comparison, + -, * /, unary -,
 * then '.' (fields and methods) and calls.
 */
class Evaluator(val text: String, val context: EvaluationContext) {

    /**
     * parse refills tokens and resets pos on each call.
     */
    private val tokens = mutableListOf<Token>()
    private var pos = 0

    fun parse(): Prop<*> {
        tokenize()
        pos = 0
        val result = parseBinary(0)
        // Tokens left over mean the text continued past a complete expression; for example, "1 2"
        // fails at the '2'.
        peek()?.let { throw EvaluationException("Unexpected '${it.text}'", it.startIndex) }
        return result
    }

    private fun tokenize() {
        tokens.clear()
        var current: Token? = null
        // Each character goes to the current token until the token refuses it; that character then
        // ends the token and starts the next one, or is skipped as whitespace, or is a separator.
        for ((i, c) in text.withIndex()) {
            if (current != null && current.accept(c)) continue
            current?.let { addToken(it) }
            current = null
            if (c.isWhitespace()) continue
            // Brackets and commas are always single-character tokens, so "((" gives two tokens.
            if (c in "(),") {
                tokens.add(Token(i, c.toString(), TokenType.OPERATOR))
            } else {
                current = Token(i)
                if (!current.accept(c)) throw EvaluationException("Unexpected character '$c'", i)
            }
        }
        // No following character ends the last token, so it is added here, after the
        // unclosed-string check.
        current?.let {
            if (it.type == TokenType.STRING && !it.ended) throw EvaluationException("Missing closing quote", it.startIndex)
            addToken(it)
        }
    }

    /**
     * Splits a run of operator characters such as "*-" into known operators.
     */
    private fun addToken(token: Token) {
        if (token.type != TokenType.OPERATOR) {
            tokens.add(token)
            return
        }
        var j = 0
        while (j < token.text.length) {
            // This tries a two-character symbol first, then one character. A run that is no known
            // symbol, such as "*-" in 2*-3, is split so the minus can be unary. '.' is accepted
            // although it is not in operators.
            val symbol = listOf(2, 1).map { token.text.substring(j, minOf(j + it, token.text.length)) }
                .firstOrNull { it in operators || it == "." }
                ?: throw EvaluationException("Unknown operator '${token.text.substring(j)}'", token.startIndex + j)
            // '.' has no entry in operators, so it gets Operator.NONE.
            tokens.add(Token(token.startIndex + j, symbol, TokenType.OPERATOR).apply { operator = operators[symbol] ?: Operator.NONE })
            j += symbol.length
        }
    }

    private fun peek() = tokens.getOrNull(pos)

    /**
     * At end of input the index is the text's length, so "1+" is reported just past the end.
     */
    private fun next() = tokens.getOrNull(pos++) ?: throw EvaluationException("Unexpected end of formula", text.length)

    private fun isNext(symbol: String) = peek()?.let { it.type == TokenType.OPERATOR && it.text == symbol } == true

    private fun expect(symbol: String) {
        val t = next()
        if (t.type != TokenType.OPERATOR || t.text != symbol) {
            throw EvaluationException("Expected '$symbol', but found '${t.text}'", t.startIndex)
        }
    }

    private fun unknown(t: Token) = EvaluationException("Unknown name ${t.text}", t.startIndex)

    /**
     * The right side is parsed with precedence + 1, so equal operators group left. For 8-3-2, the
     * first '-' takes only 3, giving 5, and the loop then applies '-2', giving 3.
     */
    private fun parseBinary(minPrecedence: Int): Prop<*> {
        var left = parseUnary()
        while (true) {
            val t = peek() ?: break
            // Tokens that are not binary operators, such as ')', ',' or '.', end this expression
            // and are left for the caller.
            val op = t.operator as? BinaryOperator ?: break
            if (op.precedence < minPrecedence) break
            pos++
            val right = parseBinary(op.precedence + 1)
            left = try {
                op.apply(left, right)
            } catch (e: EvaluationException) {
                // A fault from the operator has index -1, so the operator token's position is
                // filled in here; an index already set by deeper parsing is kept.
                throw if (e.index < 0) EvaluationException(e.message ?: "", t.startIndex) else e
            }
        }
        return left
    }

    /**
     * Minus is a multiplication by -1 through the shared times operator, and it recurses, so "--2"
     * is 2. Postfix binds tighter, so "-a.b" negates a.b. Kinds that are not numeric fail at the
     * minus sign.
     */
    private fun parseUnary(): Prop<*> {
        if (!isNext("-")) return parsePostfix()
        val t = next()
        val operand = parseUnary()
        val v = operand.value
        if (v is Double || v is Dimension || v is Dimension2 || v is Vector2 || v is Angle) {
            return times.apply(PropConstant(-1.0), operand)
        }
        throw EvaluationException("Cannot apply '-' to ${kindOf(v)}", t.startIndex)
    }

    /**
     * Names after '.' resolve through the PropType of the current value, so the kind must be known
     * while parsing; a value with no PropType fails as an unknown name.
     */
    private fun parsePostfix(): Prop<*> {
        var result = parsePrimary()
        while (isNext(".")) {
            pos++
            val name = next()
            if (name.type != TokenType.IDENTIFIER) throw EvaluationException("Expected a name after '.'", name.startIndex)
            val type = PropType.forValue(result.value)
            @Suppress("UNCHECKED_CAST")
            val prop = result as Prop<Any>
            result = if (isNext("(")) {
                val method = type?.findMethod(prop, name.text) ?: throw unknown(name)
                method.setArg(parseArgs())
                method
            } else {
                type?.findField(prop, name.text) ?: throw unknown(name)
            }
        }
        return result
    }

    private fun parsePrimary(): Prop<*> {
        val t = next()
        when (t.type) {
            TokenType.NUMBER -> {
                // A number followed by a name that the context resolves to Units, such as "30deg",
                // becomes a conversion. Any other name is left as the next token, which parse then
                // rejects as unexpected.
                val number = PropConstant(t.toDouble())
                val u = peek()
                val units = if (u?.type == TokenType.IDENTIFIER) context.findProp(u.text)?.value as? Units else null
                if (units == null) return number
                pos++
                return units.conversion(number)
            }
            TokenType.STRING -> return PropConstant(t.text)
            TokenType.IDENTIFIER -> {
                if (isNext("(")) {
                    val method = context.findMethod(t.text) ?: throw unknown(t)
                    method.setArg(parseArgs())
                    return method
                }
                return context.findProp(t.text) ?: throw unknown(t)
            }
            else -> {
                // Any other token here is an operator or separator where an operand should be.
                if (t.text != "(") throw EvaluationException("Unexpected '${t.text}'", t.startIndex)
                val first = parseBinary(0)
                // A comma inside brackets makes a pair, as in (x, y). Only two items are read, so
                // a third comma fails at expect(")").
                if (isNext(",")) {
                    pos++
                    val second = parseBinary(0)
                    expect(")")
                    return pair(first, second, t)
                }
                expect(")")
                return first
            }
        }
    }

    /**
     * Two Dimensions make a Dimension2, two Doubles a Vector2.
     */
    private fun pair(a: Prop<*>, b: Prop<*>, t: Token): Prop<*> {
        if (a.value is Dimension && b.value is Dimension) {
            return PropCalculation2("Dimension2", false, a, b) { x: Dimension, y: Dimension -> Dimension2(x, y) }
        }
        if (a.value is Double && b.value is Double) {
            return PropCalculation2("Vector2", false, a, b) { x: Double, y: Double -> Vector2(x, y) }
        }
        // Mixed kinds, such as a Dimension with a Double, fail at the opening bracket's index.
        throw EvaluationException("Cannot make a pair of ${kindOf(a.value)} and ${kindOf(b.value)}", t.startIndex)
    }

    /**
     * Exactly one argument is passed as the bare Prop; any other count as an ArgList.
     */
    private fun parseArgs(): Prop<*> {
        expect("(")
        val items = mutableListOf<Prop<*>>()
        if (!isNext(")")) {
            items.add(parseBinary(0))
            while (isNext(",")) {
                pos++
                items.add(parseBinary(0))
            }
        }
        expect(")")
        // For example, f() gives an empty ArgList and f(a, b) an ArgList of two items.
        return items.singleOrNull() ?: ArgList(items)
    }

    companion object {
        /**
         * times is also placed in operators, so unary minus and binary multiplication use the same
         * instance.
         */
        private val times = TimesOperator(3)

        /**
         * Higher numbers bind tighter, and parseBinary(0) accepts every level; the keys are each
         * operator's symbol.
         */
        private val operators: Map<String, BinaryOperator> = listOf(
            LessThanOperator(1), LessThanEqualsOperator(1), GreaterThanOperator(1), GreaterThanEqualsOperator(1),
            PlusOperator(2), MinusOperator(2), times, DivideOperator(3)
        ).associateBy { it.symbol }
    }
}
