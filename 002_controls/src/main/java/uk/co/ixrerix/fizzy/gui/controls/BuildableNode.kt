/*
 * Lets a control make its own JavaFX node on demand.
 */
package uk.co.ixrerix.fizzy.gui.controls

import javafx.scene.Node

interface BuildableNode {

    fun build(): Node
}
