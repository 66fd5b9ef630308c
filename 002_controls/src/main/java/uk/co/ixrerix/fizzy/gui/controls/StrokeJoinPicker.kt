/*
 * Offers a menu button for setting the stroke join of the selected shapes, with an icon for a
 * current join. build adds one menu item per StrokeJoin value, starts on the BEVEL icon and
 * follows the main window's shape selection. Picking a join changes every selected
 * ShapeWithGeometry inside one history batch and then shows that join's icon. Each call to build
 * adds the items and the listener again.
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
import uk.co.ixrerix.fizzy.model.StrokeJoin
import uk.co.ixrerix.fizzy.model.history.ChangeProp

class StrokeJoinPicker(val mainWindow: MainWindow)
    : BuildableNode {

    val button = MenuButton()

    override fun build(): Node {

        for (strokeJoin in StrokeJoin.values()) {
            val menuItem = MenuItem(strokeJoin.name.lowercase())
            menuItem.onAction = EventHandler { pick(strokeJoin) }
            menuItem.graphic = graphic(strokeJoin)
            button.items.add(menuItem)
        }
        mainWindow.shapeSelectionProperty.addListener { _, _, _ ->
            onShapeSelectionChanged()
        }
        button.graphic = graphic(StrokeJoin.BEVEL)
        return button
    }

    fun pick(strokeJoin: StrokeJoin) {
        // No document means no change and no icon update.
        val doc = mainWindow.document ?: return
        val history = doc.history
        history.beginBatch()

        mainWindow.controller?.selection?.forEach { shape ->
            if (shape is ShapeWithGeometry) {
                history.makeChange(ChangeProp(shape.strokeJoin, strokeJoin))

            }
        }
        // The batch is closed on every path that opened it, since the early return happens before
        // beginBatch.
        history.endBatch()
        button.graphic = graphic(strokeJoin)
    }

    fun onShapeSelectionChanged() {
        val shape = mainWindow.shapeSelectionProperty.value
        // A selection that is not a ShapeWithGeometry, null included, leaves the last icon in
        // place.
        if (shape is ShapeWithGeometry) {
            button.graphic = graphic((shape.strokeJoin.value))
        }
    }

    /**
     * The icon path uses the lowercased enum name, so BEVEL maps to icons/stroke-join-bevel.png.
     */
    fun graphic(strokeJoin: StrokeJoin): ImageView? = FizzyApp.graphic("icons/stroke-join-${strokeJoin.name.lowercase()}.png")
}
