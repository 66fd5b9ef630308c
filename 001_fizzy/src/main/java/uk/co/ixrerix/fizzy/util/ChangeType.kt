/*
 * The kinds of change a ChangeListener is told of.
 */
package uk.co.ixrerix.fizzy.util

enum class ChangeType {
    CHANGE, ADD, REMOVE
}
