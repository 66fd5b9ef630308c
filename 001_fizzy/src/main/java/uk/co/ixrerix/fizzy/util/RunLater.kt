package uk.co.ixrerix.fizzy.util

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * A light wrapper around [runLaterHandler].
 * It includes a rate limiter. If [action] causes a call to [runLater], then action2 will also be
 * executed in the same batch.
 * Note, action2 will always be executed AFTER action, but within the same call to [runLaterHandler].
 * If both calls to runLater do something to a node, both updates should take effect immediately (seemingly
 * to a user), so the user won't see two updates.
 *
 * If, however, something in action created an infinite loop, we'll break out of it after [RUN_LATER_LIMIT] cycles,
 * and report the problem.
 * So executing this code:
 *
 *     runLater( "initial" ) {
 *        sideEffect(1)
 *        runLater( "2a" ) {
 *           sideEffect(2)
 *        }
 *        runLater( "2b" ) {
 *           sideEffect(3)
 *           runLater( "3" ) {
 *              sideEffect(4)
 *              runLater( "4" ) {
 *                 sideEffect(5)
 *              }
 *              runLater( "5" ) {
 *                 sideEffect(6)
 *              }
 *           }
 *           runLater( "3b" ) {
 *              sideEffect(7)
 *           }
 *        }
 *     }
 *
 * Will call sideEffect(1) - (7) in this order :
 *
 *     sideEffect(1),2,3,4,7,5,6
 *
 */
var RUN_LATER_LIMIT = 10

private val runLaterQueue = ConcurrentLinkedQueue<() -> Unit>()

private var running = false

fun runLater(reason: String, action: () -> Unit) {
    // Checked before adding. Only the call that finds the queue empty schedules the handler. Later
    // calls join the batch already pending or running.
    val isEmpty = runLaterQueue.isEmpty()
    runLaterQueue.add(action)

    if (!running && isEmpty) {
        runLaterHandler {
            running = true
            var counter = 0
            // Counts the actions left in the current round. Actions queued by those actions form
            // the next round.
            var expectedIterations = runLaterQueue.size

            try {

                while (runLaterQueue.isNotEmpty()) {
                    try {
                        val firstAction = runLaterQueue.poll()
                        // An exception from one action is printed, and the remaining queued
                        // actions still run.
                        firstAction()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    expectedIterations--
                    if (expectedIterations < 0) {
                        expectedIterations = runLaterQueue.size
                        counter++
                        if (counter > RUN_LATER_LIMIT) {
                            // The looping actions are dropped, so a later runLater finds the queue empty and schedules the handler.
                            runLaterQueue.clear()
                            throw RuntimeException("RunLater limit exceeded. ($counter). Initial reason : $reason")
                        }
                    }
                }

            } finally {

                // In a finally block, so the flag is cleared even when the limit exception
                // escapes.
                running = false
            }
        }
    }
}

/**
 * By default this runs the batch at once on the calling thread. Replace it to defer the batch, for
 * example onto a UI thread.
 */
var runLaterHandler: ((() -> Unit) -> Unit) = { it() }

private val maxDurations = HashMap<String, Long>()

fun <T> timeValue(label: String, action: () -> T): T {

    val before = System.currentTimeMillis()
    val result = action()
    val duration = System.currentTimeMillis() - before

    val max = maxDurations[label]

    // Prints only when this label's duration beats its previous maximum. For example, 5 ms then 3
    // ms prints once.
    if (max == null || max < duration) {
        println("$label took $duration ms")
        maxDurations[label] = duration
    }

    return result
}

fun timeAction(label: String, action: () -> Unit): Boolean {

    val before = System.currentTimeMillis()
    action()
    val duration = System.currentTimeMillis() - before

    val max = maxDurations[label]

    if (max == null || max < duration) {
        println("$label took $duration ms")
        maxDurations[label] = duration
        // True only when this run set a new maximum for the label.
        return true

    } else {
        return false
    }

}
