/*
 * Keeps a live list of template documents loaded from a list of directories. A listener on
 * directories loads every .fizzyt file when a directory is added and drops the documents under it
 * when the directory is removed. The listener must be registered in init before the user-home and
 * stock directories are added, or those would never be scanned.
 */
package uk.co.ixrerix.fizzy.model

import java.io.File

import uk.co.ixrerix.fizzy.collection.ListListenerLambda
import uk.co.ixrerix.fizzy.collection.MutableFList
import uk.co.ixrerix.fizzy.util.FizzyJsonReader

object Templates {

    val directories = MutableFList<File>()

    val templates = MutableFList<Document>()

    private val directoriesListener = ListListenerLambda<File> { _, item, _, added ->
        if (added) {
            addTemplates(item)
        } else {
            removeTemplates(item)
        }
    }

    init {
        directories.listeners.add(directoriesListener)
        directories.add(File(File(System.getProperty("user.home"), "fizzy"), "templates"))
        findStockDirectory()?.let {
            directories.add(File(it, "templates"))
        }
    }

    internal fun addTemplates(directory: File) {
        directory.listFiles()?.forEach { file ->
            if (file.isFile && file.extension == "fizzyt") {
                try {
                    templates.add(FizzyJsonReader(file).load())
                } catch (e: Exception) {
                }
            }
        }
    }

    internal fun removeTemplates(directory: File) {
        val toRemove = mutableListOf<Document>()
        templates.forEach { document ->
            val file = document.file
            // startsWith compares path components, so documents in nested folders are removed too.
            if (file != null && file.startsWith(directory)) {
                toRemove.add(document)
            }
        }
        templates.removeAll(toRemove)
    }

}
