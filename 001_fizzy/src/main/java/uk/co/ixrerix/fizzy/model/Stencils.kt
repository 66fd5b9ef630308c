/*
 * Searches upward from where the Stencils class was loaded for a directory named stock or
 * src/dist/stock. It returns null if no such directory is found or if any step throws.
 */
package uk.co.ixrerix.fizzy.model

import java.io.File

fun findStockDirectory(): File? {
    try {
        var dir: File? = File(Stencils::class.java.protectionDomain?.codeSource?.location?.toURI() ?: return null)

        while (dir?.exists() == true) {

            val stock = File(dir, "stock")
            if (stock.exists()) {
                return stock
            }
            val alternative = File(File(File(dir, "src"), "dist"), "stock")
            if (alternative.exists()) {
                return alternative
            }
            // Climb one level; the loop ends once parentFile is null.
            dir = dir.parentFile
        }
        return null
    } catch (e: Exception) {
        return null
    }
}

/**
 * The class whose code source findStockDirectory starts from.
 */
object Stencils
