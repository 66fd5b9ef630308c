/*
 * Process-wide holder for copied shapes. Copies are made into a private page of a private
 * document, so they belong to neither the source nor the target. Each copy call replaces the
 * previous contents.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape

object Clipboard : Iterable<Shape> {

    private val document = Document()

    private val page = Page(document)

    private val copied = mutableListOf<Shape>()

    fun copy(selection: Collection<Shape>) {
        copied.clear()
        // Each shape is copied at copy time, so later edits to the originals do not change the
        // clipboard.
        copied.addAll(selection.map { it.copyInto(page, false) })
    }

    /**
     * Gives the clipboard's own copies, not fresh ones, to every caller.
     */
    override fun iterator(): Iterator<Shape> = copied.iterator()

    fun isEmpty() = copied.isEmpty()
}
