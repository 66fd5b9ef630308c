package uk.co.ixrerix.fizzy.model

/**
 * A font family with a style such as "Regular", "Bold" or "Bold Italic".
 */
data class FFontDetails(val fontFamily: String, val style: String) {

    fun createFont(size: Double) = FFont(this, size)

    fun svgStyle() = if (style.contains("Italic", ignoreCase = true)) "italic" else "normal"

    fun weight() = if (style.contains("Bold", ignoreCase = true)) "bold" else "normal"

    companion object {
        fun find(fontFamily: String, style: String) = FFontDetails(fontFamily, style)
    }
}
