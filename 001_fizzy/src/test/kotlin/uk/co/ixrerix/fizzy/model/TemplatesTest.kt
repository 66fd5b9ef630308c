/*
 * Checks that Templates.templates follows Templates.directories. Adding a directory loads each of
 * its .fizzyt files that parse as a named template, and removing the directory drops them.
 * Templates is reached statically and so is shared state, which is why finally removes both
 * directories.
 */
package uk.co.ixrerix.fizzy.model

import java.io.File
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals

class TemplatesTest {

    @TempDir
    lateinit var root: File

    /**
     * Writes a one-page template named after the file, holding a single 5x5mm box, and creates the
     * directory first.
     */
    private fun template(dir: File, name: String) = File(dir.apply { mkdirs() }, "$name.fizzyt").writeText(
        """{ "name": "$name", "pages": [ { "shapes": [ { "type": "Shape2d", "id": 1, "cells": { "Size": "(5mm,5mm)" } } ] } ] }""")

    /**
     * Only templates whose file lies directly in dir are counted, sorted by name, so templates
     * from other directories do not interfere.
     */
    private fun names(dir: File) = Templates.templates.filter { it.file?.parentFile == dir }.map { it.name.value }.sorted()

    @Test
    fun directoryAddsAndRemovesItsTemplates() {
        val dir = File(root, "templates")
        val sibling = File(root, "templates2")
        template(dir, "A")
        template(dir, "B")
        template(sibling, "C")
        // Neither the file with an unknown shape type nor the unparsable one may appear among the
        // names.
        File(dir, "broken.fizzyt").writeText("""{ "pages": [ { "shapes": [ { "type": "Circle" } ] } ] }""")
        File(dir, "bad.fizzyt").writeText("{")
        Templates.directories.addAll(dir, sibling)
        try {
            assertEquals(listOf("A", "B"), names(dir))
            // The loaded template keeps its shape's 5mm width.
            assertEquals(Dimension(5.0), Templates.templates.first { it.name.value == "A" }.pages[0].children[0].size.value.x)
            Templates.directories.remove(dir)
            assertEquals(emptyList(), names(dir))
            // Removing one directory leaves the other directory's templates in place.
            assertEquals(listOf("C"), names(sibling))
        } finally {
            Templates.directories.removeAll(listOf(dir, sibling))
        }
        // Once both directories are removed, the sibling's templates are gone too.
        assertEquals(emptyList(), names(sibling))
    }
}
