/*
 * Builds indented XML text in a buffer from a sequence of calls. beginTag leaves its start tag
 * open for attributes, and the next beginTag, text or named endTag closes it with ">". Tight tags
 * drop indentation and newlines.
 */
package uk.co.ixrerix.fizzy.util

class SimpleXML {

    private val buffer = StringBuffer()

    private var tagDepth: Int = 0

    private var tagNeedsClosing: Boolean = false

    private var tightTag: Boolean = false

    fun beginTag(tag: String, tight: Boolean = false) {
        if (tagNeedsClosing) {
            closeTag()
        }
        // This checks the previous tag's tightness, because tightTag is replaced only after this
        // check.
        if (! tightTag) {
            buffer.append("  ".repeat(tagDepth))
        }

        tightTag = tight
        buffer.append("<$tag ")
        tagNeedsClosing = true
        tagDepth++
    }

    fun closeTag() {
        buffer.append(">")
        if (! tightTag) {
            buffer.append("\n")
        }
        tagNeedsClosing = false
    }

    fun attribute(name: String, value: String) {
        if (!tightTag) {
            buffer.append("\n").append("  ".repeat(tagDepth+1))
        }
        buffer.append(name).append("=\"").append(escapeAttribute(value)).append("\" ")
    }

    /**
     * Self-closing form, valid only while the start tag is still open, that is, before any text or
     * child tag.
     */
    fun endTag() {
        if (! tagNeedsClosing) {
            throw RuntimeException("Tag didn't need closing")
        }
        tagDepth--
        tagNeedsClosing = false
        buffer.append("/>")
        if (! tightTag) {
            buffer.append("\n")
        }
    }

    fun endTag(tag: String, tight: Boolean = false) {
        if (tagNeedsClosing) {
            closeTag()
        }
        // The closing tag is indented one level less than its children.
        tagDepth--
        if (! tightTag) {
            buffer.append("  ".repeat(tagDepth))
        }
        buffer.append("</$tag>")
        tightTag = tight
        if (! tightTag) {
            buffer.append("\n")
        }
    }

    fun text(str: String) {
        if (tagNeedsClosing) {
            closeTag()
        }
        // Escaped like attribute values, so "&" and "<" in the text keep the XML well formed.
        buffer.append(escapeAttribute(str))
    }

    private fun escapeAttribute(value: String): String {
        // The ampersand is replaced first, so the entities added afterwards are not escaped again;
        // for example "<" becomes "&lt;" rather than "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }

    override fun toString(): String {
        return buffer.toString()
    }
}
