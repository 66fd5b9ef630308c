/*
 * Offers a menu button for setting the stroke cap of the selected shapes, with an icon showing a
 * current cap. build fills the menu with one item per StrokeCap value and listens to the main
 * window's shape selection so the icon follows the selected shape. Choosing an item records one
 * property change per selected ShapeWithGeometry inside a single history batch, then shows the
 * picked cap's icon. Each call to build adds the items and the listener again.
 */
package uk.co.ixrerix.fizzy.gui.controls

import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.control.MenuButton
import javafx.scene.control.MenuItem
import javafx.scene.image.ImageView
import uk.co.ixrerix.fizzy.FizzyApp
import uk.co.ixrerix.fizzy.gui.MainWindow
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.model.StrokeCap
import uk.co.ixrerix.fizzy.model.history.ChangeProp

class StrokeCapPicker(val mainWindow: MainWindow)
    : BuildableNode {

    val button = MenuButton()

    override fun build(): Node {

        for (strokeCap in StrokeCap.values()) {
            val menuItem = MenuItem(strokeCap.name.lowercase())
            menuItem.onAction = EventHandler { pick(strokeCap) }
            menuItem.graphic = graphic(strokeCap)
            button.items.add(menuItem)
        }
        mainWindow.shapeSelectionProperty.addListener { _, _, _ ->
            onShapeSelectionChanged()
        }
        button.graphic = graphic(StrokeCap.ROUND)
        return button
    }

    private fun pick(strokeCap: StrokeCap) {
        // Without a document the pick does nothing, not even the icon.
        val doc = mainWindow.document ?: return
        val history = doc.history
        history.beginBatch()

        mainWindow.controller?.selection?.forEach { shape ->
            if (shape is ShapeWithGeometry) {
                history.makeChange(ChangeProp(shape.strokeCap, strokeCap))

            }
        }
        history.endBatch()
        // This runs even when nothing changed, such as with an empty selection or no controller.
        button.graphic = graphic(strokeCap)
    }

    private fun onShapeSelectionChanged() {
        val shape = mainWindow.shapeSelectionProperty.value
        if (shape is ShapeWithGeometry) {
            button.graphic = graphic((shape.strokeCap.value))
        }
    }

    /**
     * Builds the icon path from the lowercased enum name, so ROUND gives
     * icons/stroke-cap-round.png.
     */
    fun graphic(strokeCap: StrokeCap): ImageView? = FizzyApp.graphic("icons/stroke-cap-${strokeCap.name.lowercase()}.png")
}
