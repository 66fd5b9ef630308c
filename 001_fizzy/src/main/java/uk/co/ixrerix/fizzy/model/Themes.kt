/*
 * Indexes theme data files found in a list of directories, keyed by file name without extension. A
 * listener on directories parses .fizzytheme files when a directory is added and drops its entries
 * when it is removed. The listener is registered in init before the home and stock directories are
 * added. useTheme gives a page a StandardTheme built from those entries, or a DefaultTheme for an
 * unknown name.
 */
package uk.co.ixrerix.fizzy.model

import java.io.File

import uk.co.ixrerix.fizzy.collection.ListListenerLambda
import uk.co.ixrerix.fizzy.collection.MutableFList

object Themes {

    val directories = MutableFList<File>()

    private val directoriesListener = ListListenerLambda<File> { _, item, _, added ->
        if (added) {
            addThemes(item)
        } else {
            removeThemes(item)
        }
    }

    private val themesData = mutableMapOf<String, StandardThemeData>()

    init {
        directories.listeners.add(directoriesListener)
        directories.add(File(File(System.getProperty("user.home"), "fizzy"), "themes"))
        findStockDirectory()?.let {
            directories.add(File(it, "themes"))
        }
    }

    fun getThemesData(): Map<String, StandardThemeData> = themesData

    fun useTheme(name: String, page: Page) {
        val data = themesData[name]
        page.theme.value =
                if (data == null) {
                    DefaultTheme(page)
                } else {
                    StandardTheme(data, page)
                }
    }

    fun addThemes(dir: File) {
        dir.listFiles { _, name -> name.endsWith(".fizzytheme") }?.forEach { file ->
            try {
                // A later file with the same name replaces an earlier entry; a file that fails to
                // parse is skipped.
                themesData[file.nameWithoutExtension] = StandardThemeData(file)
            } catch (e: Exception) {
            }
        }
    }

    fun removeThemes(dir: File) {
        // Keys are collected first because removing from themesData while iterating it would
        // throw.
        val toRemove = mutableMapOf<String, StandardThemeData>()
        themesData.forEach { (key, theme) ->
            if (theme.file.parentFile == dir) {
                toRemove[key] = theme
            }
        }
        toRemove.keys.forEach { key -> themesData.remove(key) }

    }
}
