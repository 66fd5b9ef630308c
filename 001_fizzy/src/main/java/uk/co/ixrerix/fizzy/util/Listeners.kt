/*
 * Holds listeners through weak references, so being registered does not keep a listener reachable.
 * Iterating first drops cleared references, then walks a snapshot list of the listeners still
 * alive.
 */
package uk.co.ixrerix.fizzy.util

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

open class Listeners<T> : Iterable<T> {

    val items = CopyOnWriteArrayList<WeakReference<T>>()

    override fun iterator(): Iterator<T> {
        tidy()
        return items.mapNotNull { it.get() }.iterator()
    }

    fun add(listener: T) {
        // The identity check only warns. The duplicate is still added, so iteration returns it
        // twice.
        if (items.firstOrNull { it.get() === listener } != null) {
            println("Warning adding listener twice : $listener")
            Thread.dumpStack()
        }
        items.add(WeakReference(listener))
    }

    fun remove(listener: T): Boolean {
        return items.removeAll(items.filter { it.get() === listener })
    }

    fun clear() {
        items.clear()
    }

    fun tidy() {
        items.removeAll(items.filter { it.get() == null })
    }

    override fun toString(): String {
        return "Listeners : \n" + items.map { it.get() }.joinToString(prefix = "    ")
    }
}
