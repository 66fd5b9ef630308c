package uk.co.ixrerix.fizzy.model

/**
 * Text split into lines at '\n', placed so that the point ([alignX], [alignY]) of the block, each from 0 to 1,
 * sits at the origin. Each line's width is estimated as 0.6 × fontSize per character, and a line is fontSize high.
 */
class MultiLineText(val text: String, val font: FFont, val alignX: Double, val alignY: Double) {

    /**
     * [dx], [dy] give the top left of the line.
     */
    class Line(val text: String, val dx: Dimension, val dy: Dimension)

    val lines: List<Line> = text.split('\n').let { parts ->
        val size = font.fontSize
        parts.mapIndexed { i, line ->
            Line(line, Dimension(-alignX * 0.6 * size * line.length), Dimension(size * i - alignY * size * parts.size))
        }
    }
}
