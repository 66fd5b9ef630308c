/*
 * Runs MainWindow on the real JavaFX thread. onFx starts the platform once, keeps it alive after
 * windows close, runs a block on the FX thread and rethrows its failure on the test thread. The
 * tests fire synthetic mouse events at the canvas, then read canvas snapshots at page millimetres
 * times scale and treat dark pixels as ink. Startup errors are checked by running the app in a
 * child JVM.
 */
package uk.co.ixrerix.fizzy.gui

import javafx.application.Platform
import javafx.event.Event
import javafx.scene.canvas.Canvas
import javafx.scene.control.ScrollPane
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.layout.BorderPane
import javafx.scene.layout.VBox
import javafx.stage.Stage
import javafx.stage.Window
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Templates
import uk.co.ixrerix.fizzy.util.FizzyJsonReader
import uk.co.ixrerix.fizzy.util.toFormula
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

fun onFx(block: () -> Unit) {
    // startup throws IllegalStateException when the platform is already running, which is expected
    // from the second test onward.
    try { Platform.startup {} } catch (e: IllegalStateException) { }
    // Without this, hiding the last window between tests would end the FX runtime.
    Platform.setImplicitExit(false)
    val latch = CountDownLatch(1)
    var failure: Throwable? = null
    Platform.runLater { try { block() } catch (t: Throwable) { failure = t } finally { latch.countDown() } }
    // Fails the test after 30 seconds rather than hanging.
    assertTrue(latch.await(30, TimeUnit.SECONDS), "FX thread timed out")
    failure?.let { throw it }
}

class MainWindowTest {

    private fun mouse(canvas: Canvas, type: javafx.event.EventType<MouseEvent>, x: Double, y: Double) {
        // The MouseEvent constructor takes scene coordinates, so canvas-local pixels are converted
        // first.
        val p = canvas.localToScene(x, y)
        // The primary button reads as held for every event type except release.
        Event.fireEvent(canvas, MouseEvent(type, p.x, p.y, 0.0, 0.0, MouseButton.PRIMARY, 1,
            false, false, false, false, type != MouseEvent.MOUSE_RELEASED, false, false, false, false, true, null))
    }

    /**
     * The example is found relative to the working directory.
     */
    private fun example() = MainWindow(Stage(), FizzyJsonReader(File("../examples/example.fizzy")).load()).apply { show() }

    private fun canvas(stage: Stage) = ((stage.scene.root as BorderPane).center as ScrollPane).content as Canvas

    @Test
    fun drawsExampleAndSelectsBoxByMouse() = onFx {
        val window = example()
        val canvas = canvas(window.stage)
        val s = window.scale
        var image = canvas.snapshot(null, null)
        // Looks at the 3x3 pixels around the point, and a brightness under 0.7 counts as ink,
        // which tolerates anti-aliasing.
        fun ink(x: Double, y: Double) = (-1..1).any { dx -> (-1..1).any { dy ->
            image.pixelReader.getColor((x * s).toInt() + dx, (y * s).toInt() + dy).brightness < 0.7 } }
        // Box: Pin (80,60), Size (40,20); its top edge arcs up 8mm; the line runs from (20,20) to the box's centre.
        assertTrue(ink(80.0, 70.0) && ink(60.0, 62.0) && ink(100.0, 62.0), "box edges")
        // The box spans y 50 to 70, so ink at 42, the arc's peak, and none at 50, where a straight
        // top edge would run, show the curve.
        assertTrue(ink(80.0, 42.0) && !ink(80.0, 50.0), "top edge curved")
        // (50,40) is the midpoint of the line from (20,20) to (80,60).
        assertTrue(ink(50.0, 40.0), "line")
        // (80,65) lies inside the box and (30,60) to its left.
        assertFalse(ink(80.0, 65.0) || ink(150.0, 150.0) || ink(30.0, 60.0), "white elsewhere")

        // A press and release at (90,65), inside the box, select it.
        for (type in listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) mouse(canvas, type, 90.0 * s, 65.0 * s)
        val box = window.page.children[0]
        assertEquals(listOf(box), window.controller!!.selection.toList())
        assertSame(box, window.shapeSelectionProperty.value)
        image = canvas.snapshot(null, null)
        // (60,50) is the box's top-left corner, where a selection handle should be drawn.
        val handle = image.pixelReader.getColor((60.0 * s).toInt(), (50.0 * s).toInt())
        assertTrue(handle.blue > 0.9 && handle.red < 0.8, "corner handle drawn: $handle")
        window.stage.hide()
    }

    @Test
    fun startOnMissingOrBadFileReportsIt() {
        val bad = File.createTempFile("bad", ".fizzy").apply { writeText("{ \"pages\": [") ; deleteOnExit() }
        val missing = File("no-such-dir/missing.fizzy").absolutePath
        for (path in listOf(missing, bad.path)) {
            // Runs the app in a separate process with the same Java and class path, so its exit
            // cannot end the test JVM.
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "uk.co.ixrerix.fizzy.FizzyApp", path)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            // Standard error is read to the end before waiting, so the child cannot block on a
            // full pipe.
            val err = process.errorStream.bufferedReader().readText()
            assertTrue(process.waitFor(60, TimeUnit.SECONDS))
            assertNotEquals(0, process.exitValue(), err)
            // The message must name the path without a stack trace, and a missing file must not be
            // reported as an exception.
            assertTrue(path in err && "\tat " !in err && (path != missing || "Exception" !in err), err)
        }
    }

    @Test
    fun newFromTemplateKeepsTheShapesIdsAndFormulas() = onFx {
        val dir = Files.createTempDirectory("templates").toFile()
        val rect = """[ { "type": "LineTo", "cells": { "Point": "(0mm,0mm)" } }, { "type": "LineTo", "cells": { "Point": "(Size.x,0mm)" } },
            { "type": "LineTo", "cells": { "Point": "Size" } }, { "type": "LineTo", "cells": { "Point": "(0mm,Size.y)" } } ]"""
        // Shape 7's size and shape 9's ends refer to shapes 5 and 7 by id, so the drawing is only
        // right if the copy keeps those ids.
        File(dir, "ids.fizzyt").writeText("""{ "name": "Ids", "pages": [ { "shapes": [
            { "type": "Shape2d", "id": 5, "cells": { "Pin": "(30mm,30mm)", "Size": "(20mm,10mm)" }, "geometry": $rect },
            { "type": "Shape2d", "id": 7, "cells": { "Pin": "(80mm,30mm)", "Size": "Shape5.Size" }, "geometry": $rect },
            { "type": "Shape1d", "id": 9, "cells": { "Start": "connectToShape(Shape5,(20mm,5mm))", "End": "connectToShape(Shape7,(0mm,5mm))" } } ] } ] }""")
        // Removed in the finally block, so later tests never see this template.
        Templates.directories.add(dir)
        try {
            val window = MainWindow(Stage(), Document().apply { Page(this) })
            // The first menu is File, whose first item is the template submenu.
            val file = ((window.stage.scene.root as BorderPane).top as VBox).children.filterIsInstance<MenuBar>().single().menus[0]
            (file.items[0] as Menu).items.single { it.text == "Ids" }.fire()
            val stage = Window.getWindows().filterIsInstance<Stage>().last { it.title == "Fizzy - new document" && it !== window.stage }
            val image = canvas(stage).snapshot(null, null)
            fun ink(x: Double, y: Double) = image.pixelReader.getColor((x * window.scale).toInt(), (y * window.scale).toInt()).brightness < 0.7
            // Both boxes have size (20,10), the second through Shape5.Size, so both top edges lie
            // at y 25 and the second box's right edge at x 90.
            assertTrue(ink(30.0, 25.0) && ink(80.0, 25.0) && ink(90.0, 30.0), "both boxes")
            // The line runs from shape 5's right edge at (40,30) to shape 7's left edge at
            // (70,30), and (55,30) is its midpoint.
            assertTrue(ink(55.0, 30.0), "line between them")
            stage.hide()
        } finally {
            Templates.directories.remove(dir)
        }
    }

    @Test
    fun controlPointFeedbackIsReadableWhileDragged() = onFx {
        val window = example()
        val canvas = canvas(window.stage)
        val s = window.scale
        val box = window.page.children[0]
        box.controlPoints[0].feedback.formula = "Drag me\nalong".toFormula()
        // Selecting the box lets the press land on its control point.
        window.controller!!.selection.add(box)
        // The control point sits at (70mm,70mm) on the box's bottom edge; dragged along it to (75mm,70mm).
        mouse(canvas, MouseEvent.MOUSE_PRESSED, 70.0 * s, 70.0 * s)
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, 75.0 * s, 70.0 * s)
        val image = canvas.snapshot(null, null)
        fun dark(x: Double, y: Double, w: Double) = (0 until (w * s).toInt()).any { dx ->
            image.pixelReader.getColor((x * s).toInt() + dx, (y * s).toInt()).brightness < 0.5 }
        // Two lines of 4mm text, from 4mm right of the handle, centred on it: 66mm to 74mm high.
        assertTrue(dark(79.0, 67.5, 12.0) && dark(79.0, 72.5, 12.0), "feedback text in page millimetres")
        // Eight pixels is under 3mm at scale 3.0, so a handle that scaled with the page would
        // cover this pixel.
        val above = image.pixelReader.getColor((75.0 * s).toInt(), (70.0 * s).toInt() - 8)
        assertTrue(above.blue < 0.99 || above.red > 0.9, "handle keeps its size in pixels: $above")
        // Releasing ends the drag before the window closes.
        mouse(canvas, MouseEvent.MOUSE_RELEASED, 75.0 * s, 70.0 * s)
        window.stage.hide()
    }
}
