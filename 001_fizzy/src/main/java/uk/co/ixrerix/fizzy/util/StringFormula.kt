package uk.co.ixrerix.fizzy.util

/**
 * A string literal formula, e.g. a"b gives "a\"b", escaped as evaluator.Token reads it back.
 */
fun String.toFormula(): String {
    val buffer = StringBuilder("\"")
    for (c in this) {
        when (c) {
            '\\' -> buffer.append("\\\\")
            '"' -> buffer.append("\\\"")
            '\n' -> buffer.append("\\n")
            '\t' -> buffer.append("\\t")
            else -> buffer.append(c)
        }
    }
    return buffer.append('"').toString()
}
