package uk.co.ixrerix.fizzy.model

import java.math.BigDecimal

/**
 * A value which can be written as a formula, that the evaluator reads back as an equal value.
 */
interface FizzyType {
    fun toFormula(): String
}

/**
 * Plain decimal text (never exponent notation, which the tokenizer cannot read), e.g. 1.0E-5 gives 0.000010.
 */
internal fun formulaNumber(d: Double): String = BigDecimal(d.toString()).toPlainString()
