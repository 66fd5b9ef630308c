package uk.co.ixrerix.fizzy.gui

import javafx.application.Platform
import javafx.event.Event
import javafx.scene.canvas.Canvas
import javafx.scene.control.ScrollPane
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.layout.BorderPane
import javafx.stage.Stage
import uk.co.ixrerix.fizzy.util.FizzyJsonReader
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

fun onFx(block: () -> Unit) {
    try { Platform.startup {} } catch (e: IllegalStateException) { }
    Platform.setImplicitExit(false)
    val latch = CountDownLatch(1)
    var failure: Throwable? = null
    Platform.runLater { try { block() } catch (t: Throwable) { failure = t } finally { latch.countDown() } }
    assertTrue(latch.await(30, TimeUnit.SECONDS), "FX thread timed out")
    failure?.let { throw it }
}

class MainWindowTest {

    @Test
    fun drawsExampleAndSelectsBoxByMouse() = onFx {
        val window = MainWindow(Stage(), FizzyJsonReader(File("../examples/example.fizzy")).load())
        window.show()
        val canvas = ((window.stage.scene.root as BorderPane).center as ScrollPane).content as Canvas
        val s = window.scale
        var image = canvas.snapshot(null, null)
        fun ink(x: Double, y: Double) = (-1..1).any { dx -> (-1..1).any { dy ->
            image.pixelReader.getColor((x * s).toInt() + dx, (y * s).toInt() + dy).brightness < 0.7 } }
        // Box: Pin (80,60), Size (40,20); its top edge arcs up 8mm; the line runs from (20,20) to the box's centre.
        assertTrue(ink(80.0, 70.0) && ink(60.0, 62.0) && ink(100.0, 62.0), "box edges")
        assertTrue(ink(80.0, 42.0) && !ink(80.0, 50.0), "top edge curved")
        assertTrue(ink(50.0, 40.0), "line")
        assertFalse(ink(80.0, 65.0) || ink(150.0, 150.0) || ink(30.0, 60.0), "white elsewhere")

        for (type in listOf(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED)) {
            val p = canvas.localToScene(90.0 * s, 65.0 * s)
            Event.fireEvent(canvas, MouseEvent(type, p.x, p.y, 0.0, 0.0, MouseButton.PRIMARY, 1,
                false, false, false, false, type == MouseEvent.MOUSE_PRESSED, false, false, false, false, true, null))
        }
        val box = window.page.children[0]
        assertEquals(listOf(box), window.controller!!.selection.toList())
        assertSame(box, window.shapeSelectionProperty.value)
        image = canvas.snapshot(null, null)
        val handle = image.pixelReader.getColor((60.0 * s).toInt(), (50.0 * s).toInt())
        assertTrue(handle.blue > 0.9 && handle.red < 0.8, "corner handle drawn: $handle")
        window.stage.hide()
    }

    @Test
    fun startOnMissingOrBadFileReportsIt() {
        val bad = File.createTempFile("bad", ".fizzy").apply { writeText("{ \"pages\": [") ; deleteOnExit() }
        val missing = File("no-such-dir/missing.fizzy").absolutePath
        for (path in listOf(missing, bad.path)) {
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "uk.co.ixrerix.fizzy.FizzyApp", path)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            val err = process.errorStream.bufferedReader().readText()
            assertTrue(process.waitFor(60, TimeUnit.SECONDS))
            assertNotEquals(0, process.exitValue(), err)
            assertTrue(path in err && "\tat " !in err && (path != missing || "Exception" !in err), err)
        }
    }
}
