/*
 * Builds a JavaFX window for a document's first page, or for a new Page made for the document when
 * it has none: a canvas in a scroll pane, with a menu bar and a stroke cap and join toolbar
 * stacked above it. Canvas mouse and key events become controller events in page units. Shape
 * changes, child list changes, selection changes and controller changes all call redraw, which
 * folds any burst of calls into one deferred repaint of the shapes and then the controller's
 * overlay. Every menu action runs its CMenuItem and then redraws. shapeSelectionProperty follows
 * the controller's selection, and the pickers get the window itself.
 */
package uk.co.ixrerix.fizzy.gui

import javafx.beans.property.ObjectProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.event.EventHandler
import javafx.scene.Scene
import javafx.scene.canvas.Canvas
import javafx.scene.control.Alert
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.ScrollPane
import javafx.scene.control.ToolBar
import javafx.scene.input.KeyCombination
import javafx.scene.input.KeyEvent
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.layout.BorderPane
import javafx.scene.layout.VBox
import javafx.stage.FileChooser
import javafx.stage.Stage
import uk.co.ixrerix.fizzy.collection.FList
import uk.co.ixrerix.fizzy.collection.ListListener
import uk.co.ixrerix.fizzy.controller.CKeyEvent
import uk.co.ixrerix.fizzy.controller.CMenuItem
import uk.co.ixrerix.fizzy.controller.CMouseEvent
import uk.co.ixrerix.fizzy.controller.Clipboard
import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.gui.controls.StrokeCapPicker
import uk.co.ixrerix.fizzy.gui.controls.StrokeJoinPicker
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Templates
import uk.co.ixrerix.fizzy.model.Themes
import uk.co.ixrerix.fizzy.prop.PropListenerLambda
import uk.co.ixrerix.fizzy.util.ChangeListener
import uk.co.ixrerix.fizzy.util.ChangeType
import uk.co.ixrerix.fizzy.util.FizzyJsonReader
import uk.co.ixrerix.fizzy.util.runLater
import uk.co.ixrerix.fizzy.view.ShapeView
import uk.co.ixrerix.fizzy.view.SVGContext
import uk.co.ixrerix.fizzy.view.View

/**
 * A window showing the first page of a document, with its menu and toolbar.
 */
class MainWindow(val stage: Stage, document: Document) {

    /**
     * Nothing in this class reads this property back: page, the title and the Edit menu's history
     * come from the constructor argument or from the page, so setting it to null changes none of
     * them.
     */
    var document: Document? = document

    /**
     * Only this one page is ever shown or edited.
     */
    val page: Page = document.pages.firstOrNull() ?: Page(document)

    /**
     * keyPressed and redraw go through a null check, but init, copy and paste assert this is
     * non-null.
     */
    var controller: Controller? = Controller(page)

    /**
     * The one selected shape, or null when none or several are selected.
     */
    val shapeSelectionProperty: ObjectProperty<Shape?> = SimpleObjectProperty(null)

    /**
     * Pixels per millimetre.
     */
    val scale = 3.0

    private val canvas = Canvas()

    /**
     * redraw sets this and the deferred block clears it, so redraw calls made in between cost
     * nothing.
     */
    private var redrawPending = false

    // Listeners are held weakly by their sources, so these fields keep them alive.
    private val shapeListener = object : ChangeListener<Shape> {
        override fun changed(item: Shape, changeType: ChangeType, obj: Any?) = redraw()
    }

    /**
     * Keeps shapeListener attached to exactly the current children: added shapes gain it, removed
     * shapes lose it.
     */
    private val childrenListener = object : ListListener<Shape> {
        override fun listChanged(list: FList<Shape>, item: Shape, index: Int, added: Boolean) {
            if (added) item.changeListeners.add(shapeListener) else item.changeListeners.remove(shapeListener)
            redraw()
        }
    }

    private val selectionListener = object : ListListener<Shape> {
        override fun listChanged(list: FList<Shape>, item: Shape, index: Int, added: Boolean) {
            // singleOrNull gives null for both an empty and a multiple selection, so after a and
            // then b are added the property goes from a to null.
            shapeSelectionProperty.value = list.singleOrNull()
            redraw()
        }
    }

    private val controllerListener = PropListenerLambda { redraw() }

    /**
     * The listeners go on before the first redraw, so no change between building and showing is
     * missed.
     */
    init {
        val controller = controller!!
        val size = page.pageSize.documentSize.value
        // Pixel size is the page size times scale: a width of 100 default units gives a 300-pixel
        // canvas at scale 3.0.
        canvas.width = size.x.inDefaultUnits * scale
        canvas.height = size.y.inDefaultUnits * scale
        // A canvas only gets key events when it has focus, which the mouse-press handler below
        // requests before passing the press on.
        canvas.isFocusTraversable = true

        page.children.forEach { it.changeListeners.add(shapeListener) }
        page.children.listeners.add(childrenListener)
        controller.selection.listeners.add(selectionListener)
        controller.changed.addListener(controllerListener)

        canvas.onMousePressed = EventHandler { canvas.requestFocus(); controller.onMousePressed(toCMouseEvent(it)) }
        canvas.onMouseDragged = EventHandler { controller.onMouseDragged(toCMouseEvent(it)) }
        canvas.onMouseReleased = EventHandler { controller.onMouseReleased(toCMouseEvent(it)) }
        canvas.onMouseMoved = EventHandler { controller.onMouseMoved(toCMouseEvent(it)) }
        canvas.onMouseClicked = EventHandler { controller.onMouseClicked(toCMouseEvent(it), it.clickCount) }
        canvas.onKeyPressed = EventHandler { keyPressed(it) }

        val toolBar = ToolBar(StrokeCapPicker(this).build(), StrokeJoinPicker(this).build())
        // BorderPane takes centre, top, right, bottom, left in that order, so the canvas is the
        // centre and the menu bar and toolbar share the top; the tests find the canvas through
        // this layout.
        val root = BorderPane(ScrollPane(canvas), VBox(buildMenuBar(), toolBar), null, null, null)
        stage.scene = Scene(root, 900.0, 700.0)
        // A document with no file gets the title "Fizzy - new document", which is how the template
        // test finds the window newFromTemplate opens.
        stage.title = "Fizzy - ${document.file?.name ?: "new document"}"
        redraw()
    }

    fun show() {
        stage.show()
    }

    /**
     * Pixel positions are divided by scale: a press at (270, 195) at scale 3.0 reaches the
     * controller as (90, 65). Middle maps to 2, secondary to 3, and every other button, including
     * primary and none, to 1; Ctrl counts as the shortcut key on every platform.
     */
    private fun toCMouseEvent(event: MouseEvent) = CMouseEvent(
        Dimension2(Dimension(event.x / scale), Dimension(event.y / scale)),
        when (event.button) {
            MouseButton.MIDDLE -> 2
            MouseButton.SECONDARY -> 3
            else -> 1
        },
        event.isShortcutDown || event.isControlDown,
        event.isShiftDown,
        scale
    )

    /**
     * The JavaFX event is consumed only when the controller consumed its own event, so keys the
     * controller ignores still reach the rest of the scene.
     */
    private fun keyPressed(event: KeyEvent) {
        val cKeyEvent = CKeyEvent(event.code.name, event.text)
        controller?.onKeyPressed(cKeyEvent)
        if (cKeyEvent.isConsumed()) event.consume()
    }

    /**
     * Draws the page and the controller's handles, batched through runLater.
     */
    fun redraw() {
        if (redrawPending) return
        redrawPending = true
        runLater("MainWindow.redraw") {
            // Cleared before drawing, so a redraw asked for while this block runs schedules one
            // more pass instead of being lost.
            redrawPending = false
            val dc = CanvasDrawContext(canvas.graphicsContext2D, scale)
            dc.clear()
            val view = View(dc)
            // Children are drawn in list order, so later shapes cover earlier ones, and the
            // controller's overlay is drawn after all of them.
            page.children.forEach { view.drawShape(it) }
            controller?.draw(dc, scale)
        }
    }

    private fun buildMenuBar(): MenuBar {
        val templates = Menu("New from template")
        for (template in Templates.templates) {
            templates.items.add(menuItem(CMenuItem(template.name.value, { newFromTemplate(template) })))
        }
        val file = Menu("File", null, templates, menuItem(CMenuItem("Export SVG", { exportSVG() })))

        // The history is taken once, from the page's own document.
        val history = page.document.history
        val edit = Menu("Edit", null,
            menuItem(CMenuItem("Undo", { history.undo() }), "Shortcut+Z"),
            menuItem(CMenuItem("Redo", { history.redo() }), "Shortcut+Y"),
            menuItem(CMenuItem("Copy", { copy() }), "Shortcut+C"),
            menuItem(CMenuItem("Paste", { paste() }), "Shortcut+V")
        )

        val theme = Menu("Theme")
        // The theme names from the data are sorted, and "Default" always comes last.
        for (name in Themes.getThemesData().keys.sorted() + "Default") {
            theme.items.add(menuItem(CMenuItem(name, { Themes.useTheme(name, page) })))
        }
        return MenuBar(file, edit, theme)
    }

    /**
     * Accelerator strings are parsed by KeyCombination, where "Shortcut" means Ctrl or the
     * platform's command key.
     */
    private fun menuItem(item: CMenuItem, accelerator: String? = null) = MenuItem(item.label).apply {
        onAction = EventHandler { item.action(); redraw() }
        accelerator?.let { this.accelerator = KeyCombination.keyCombination(it) }
    }

    /**
     * The template's file is read again, so the shapes keep their ids and the formulas that name them.
     */
    private fun newFromTemplate(template: Document) {
        // The template must have a file. Clearing file on the fresh copy makes the new window a
        // new, unsaved document, shown in a separate stage.
        val newDocument = FizzyJsonReader(template.file!!).load().apply { file = null }
        MainWindow(Stage(), newDocument).show()
    }

    /**
     * Only a single selected shape can be exported; cancelling the save dialog leaves without
     * writing anything.
     */
    private fun exportSVG() {
        val shape = shapeSelectionProperty.value
        if (shape == null) {
            Alert(Alert.AlertType.INFORMATION, "Select one shape to export as SVG.").showAndWait()
            return
        }
        val file = FileChooser().apply {
            title = "Export SVG"
            extensionFilters.add(FileChooser.ExtensionFilter("SVG", "*.svg"))
        }.showSaveDialog(stage) ?: return
        // The SVG holds only the selected shape, drawn between begin and end.
        file.writeText(SVGContext().apply { begin(); ShapeView(shape, this).draw() }.end())
    }

    private fun copy() {
        Clipboard.copy(controller!!.selection)
    }

    private fun paste() {
        // The pasted shapes join the page, where childrenListener starts watching them, and then
        // replace the selection.
        val pasted = Clipboard.map { it.copyInto(page, false) }
        page.children.addAll(pasted)
        controller!!.selection.clear()
        controller!!.selection.addAll(pasted)
    }
}
