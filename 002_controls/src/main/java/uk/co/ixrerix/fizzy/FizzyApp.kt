package uk.co.ixrerix.fizzy

import javafx.application.Application
import javafx.application.Platform
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.stage.Stage
import uk.co.ixrerix.fizzy.gui.MainWindow
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.util.FizzyJsonReader
import uk.co.ixrerix.fizzy.util.runLaterHandler
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the editor on the document named by the only (optional) argument, or on a new empty document.
 */
class FizzyApp {

    // Not FizzyApp itself: the java launcher refuses a main class that extends Application when JavaFX is on the classpath.
    class Window : Application() {
        override fun start(primaryStage: Stage) {
            MainWindow(primaryStage, document).show()
        }
    }

    companion object {

        private lateinit var document: Document

        @JvmStatic
        fun main(args: Array<String>) {
            document = if (args.isEmpty()) {
                Document().apply { Page(this) }
            } else {
                val file = File(args[0])
                if (!file.isFile) {
                    System.err.println("No such document: $file")
                    exitProcess(1)
                }
                try {
                    FizzyJsonReader(file).load()
                } catch (e: Exception) {
                    System.err.println("Cannot load document $file: ${e.message}")
                    exitProcess(1)
                }
            }
            runLaterHandler = { Platform.runLater(it) }
            Application.launch(Window::class.java)
        }

        /**
         * The image of a classpath resource, such as "icons/stroke-cap-round.png", or null if there is none.
         */
        fun graphic(path: String): ImageView? =
            FizzyApp::class.java.classLoader.getResource(path)?.let { ImageView(Image(it.toExternalForm())) }
    }
}
