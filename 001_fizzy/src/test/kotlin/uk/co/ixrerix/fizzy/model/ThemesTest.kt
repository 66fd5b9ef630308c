/*
 * Checks that themes are picked up from an added directory and applied to a page. Only the
 * well-formed .fizzytheme file becomes a theme, and a theme restyles Shape2d boxes but not Shape1d
 * lines. An unknown theme name falls back to DefaultTheme. The temp directory is added to the
 * shared Themes.directories and removed in finally, so later tests see none of these themes.
 */
package uk.co.ixrerix.fizzy.model

import java.io.File
import org.junit.jupiter.api.io.TempDir
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class ThemesTest {

    @TempDir
    lateinit var dir: File

    /**
     * Theme names whose file sits in this test's temp directory, so themes found in other
     * directories don't disturb the checks.
     */
    private fun ours() = Themes.getThemesData().filterValues { it.file.parentFile == dir }.keys

    @Test
    fun themeRestylesBoxesNotLines() {
        File(dir, "testRedBox.fizzytheme").writeText("""{ "box": { "lineWidth": "2mm", "strokeColor": "RED" } }""")
        File(dir, "testBroken.fizzytheme").writeText("""{ "box": """)
        File(dir, "testNotATheme.txt").writeText("{}")
        Themes.directories.add(dir)
        try {
            assertEquals(setOf("testRedBox"), ours())
            val page = Page(Document())
            val box = Shape2d.create(page).also { page.children.add(it) }
            val line = Shape1d.create(page).also { page.children.add(it) }
            assertEquals(Dimension(0.5), box.lineWidth.value)
            Themes.useTheme("testRedBox", page)
            assertEquals("testRedBox", page.theme.value.name)
            assertEquals(Dimension(2.0), box.lineWidth.value)
            assertEquals(Color.RED, box.strokeColor.value)
            assertEquals(Color.WHITE, box.fillColor.value)
            assertEquals(Dimension(0.5), line.lineWidth.value)
            assertEquals(Color.BLACK, line.strokeColor.value)
            Themes.useTheme("testNoSuchTheme", page)
            assertIs<DefaultTheme>(page.theme.value)
            assertEquals(Dimension(0.5), box.lineWidth.value)
        } finally {
            Themes.directories.remove(dir)
        }
        assertTrue(ours().isEmpty())
    }
}
