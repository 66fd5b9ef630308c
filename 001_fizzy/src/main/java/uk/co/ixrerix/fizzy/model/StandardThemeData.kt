package uk.co.ixrerix.fizzy.model

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

/**
 * A theme file (.fizzytheme): a JSON object mapping each theme class (box, line, ...) to an object
 * mapping Theme's member names to formulas. `dashes` is an array of formulas, and `lineMarking` an
 * object mapping each type to a formula. Throws if the file can't be read.
 */
class StandardThemeData(val file: File) {

    val name = file.nameWithoutExtension

    val classes: Map<String, Map<String, JsonElement>> = file.reader().use { JsonParser.parseReader(it) }
        .asJsonObject.entrySet().associate { (themeClass, members) ->
            themeClass to members.asJsonObject.entrySet().associate { it.key to it.value }
        }
}
