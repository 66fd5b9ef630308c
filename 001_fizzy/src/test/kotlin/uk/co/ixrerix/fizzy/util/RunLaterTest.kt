/*
 * Checks that runLater throws a RuntimeException when an action keeps scheduling itself, and that
 * a later action still runs straight away afterwards.
 */
package uk.co.ixrerix.fizzy.util

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class RunLaterTest {

    @Test
    fun actionsRunAgainAfterTheRoundLimit() {
        fun again() {
            runLater("again") { again() }
        }
        assertFailsWith<RuntimeException> { again() }
        val ran = mutableListOf<String>()
        runLater("later") { ran.add("later") }
        assertEquals(listOf("later"), ran)
    }
}
