/*
 * Builds a Document from a JSON file in passes. createShapes walks pages and nested shapes depth
 * first, creating each shape, geometry part and control point and queuing it with its raw cells
 * JSON, while scratches and snap points get their formulas at once and are queued for checking.
 * Only once everything exists does setCells write the queued formulas; then every expression cell
 * and queued formula is read once so that failures are printed. The items and formulas lists are
 * filled by load and never cleared.
 */
package uk.co.ixrerix.fizzy.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import uk.co.ixrerix.fizzy.model.CustomProperty
import uk.co.ixrerix.fizzy.model.Document
import uk.co.ixrerix.fizzy.model.MetaDataAware
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Scratch
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape2d
import uk.co.ixrerix.fizzy.model.ShapeParent
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.model.SnapPoint
import uk.co.ixrerix.fizzy.model.controlpoint.ControlPointType
import uk.co.ixrerix.fizzy.model.geometry.ArcTo
import uk.co.ixrerix.fizzy.model.geometry.LineTo
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropExpression

/**
 * Reads a document (.fizzy) or template (.fizzyt) file. Every shape is created before any cell is set,
 * because a formula may name a shape that comes later in the file. A cell whose formula fails is
 * reported on stderr, and loading goes on.
 */
class FizzyJsonReader(val file: File) {

    /**
     * Something with cells: a shape, a geometry part or a control point, and the cells the file gives it.
     */
    private class Item(val label: String, val target: MetaDataAware, val cells: JsonObject?)

    /**
     * Holds every shape, part and control point in file order: parents before children, and each
     * shape's parts and control points before its child shapes.
     */
    private val items = mutableListOf<Item>()

    /**
     * The formulas of scratches and snap points, each with the label its error is reported under.
     */
    private val formulas = mutableListOf<Pair<String, Prop<*>>>()

    /**
     * Unknown shape, part or control point types abort the load with IllegalArgumentException,
     * whereas a failing cell or formula is only printed.
     */
    fun load(): Document {
        /**
         * The file must hold a JSON object at the top level, or asJsonObject throws.
         */
        val json = file.reader().use { JsonParser.parseReader(it) }.asJsonObject
        val document = Document()
        document.file = file
        /**
         * A file with no name key takes its file name without the extension, e.g. plan.fizzy gives
         * plan.
         */
        document.name.value = json.get("name")?.asString ?: file.nameWithoutExtension
        /**
         * Each element of pages must be an object; its shapes are created under a new Page of this
         * document.
         */
        json.getAsJsonArray("pages")?.forEach { page ->
            createShapes(Page(document), page.asJsonObject)
        }
        /**
         * Custom properties are added in file order after all shapes exist but before any cell is
         * set; each value must be a JSON string holding a formula.
         */
        json.getAsJsonObject("customProperties")?.entrySet()?.forEach { (name, formula) ->
            document.customProperties.add(CustomProperty(name, formula.asString))
        }
        /**
         * All formulas are written before any is read, so a reference to a later shape or cell is
         * resolved against the finished document.
         */
        items.forEach { setCells(it) }
        /**
         * Reading each value forces the expression to parse and evaluate; every PropExpression
         * cell of the target is read, including those the file left unset.
         */
        items.forEach { item ->
            item.target.metaData().cells.forEach { cell ->
                (cell.prop as? PropExpression<*>)?.let { evaluate("${item.label}, cell ${cell.name}", it) }
            }
        }
        /**
         * Scratch and snap point formulas are checked last.
         */
        formulas.forEach { (label, prop) -> evaluate(label, prop) }
        return document
    }

    /**
     * Recursive: called first with a Page, then with each shape as the parent of the shapes under
     * its own shapes key.
     */
    private fun createShapes(parent: ShapeParent, json: JsonObject) {
        json.getAsJsonArray("shapes")?.forEach { element ->
            val shapeJson = element.asJsonObject
            // A given id is used as is; a missing one is generated by the document.
            val id = shapeJson.get("id")?.asInt ?: parent.document().generateShapeId()
            // The type key picks the class; any other value, including a missing type, stops the
            // load.
            val shape: Shape = when (val type = shapeJson.get("type")?.asString) {
                "Shape2d" -> Shape2d.create(parent, null, id)
                "Shape1d" -> Shape1d.create(parent, null, id)
                else -> throw IllegalArgumentException("$file: unknown shape type $type")
            }
            // The shape joins its parent's children before its parts, control points or child
            // shapes are made.
            parent.children.add(shape)
            items.add(Item("Shape $id", shape, shapeJson.getAsJsonObject("cells")))

            // Parts keep file order; a geometry key on a shape that is not a ShapeWithGeometry
            // fails the cast below.
            shapeJson.getAsJsonArray("geometry")?.forEachIndexed { index, partElement ->
                val partJson = partElement.asJsonObject
                val part = when (val type = partJson.get("type")?.asString) {
                    "LineTo" -> LineTo()
                    "ArcTo" -> ArcTo()
                    else -> throw IllegalArgumentException("$file: Shape $id: unknown geometry part $type")
                }
                (shape as ShapeWithGeometry).geometry.parts.add(part)
                // Labels number parts from 1 to match Geometry.PartN, so the first entry is
                // geometry part 1.
                items.add(Item("Shape $id geometry part ${index + 1}", part, partJson.getAsJsonObject("cells")))
            }

            shapeJson.getAsJsonArray("controlPoints")?.forEachIndexed { index, cpElement ->
                val cpJson = cpElement.asJsonObject
                val type = cpJson.get("type")?.asString
                // A type matches by its code or any of its aliases, the first match in entries
                // order winning.
                val cpType = ControlPointType.entries.firstOrNull { it.code == type || it.aliases.contains(type) }
                    ?: throw IllegalArgumentException("$file: Shape $id: unknown control point $type")
                // The factory gives a fresh control point, which is tied to its shape before it is
                // named and added.
                val controlPoint = cpType.factory()
                controlPoint.shape = shape
                cpJson.get("name")?.let { controlPoint.name.value = it.asString }
                shape.controlPoints.add(controlPoint)
                items.add(Item("Shape $id control point ${index + 1}", controlPoint, cpJson.getAsJsonObject("cells")))
            }

            // Name -> formula, evaluated in the shape's context.
            shapeJson.getAsJsonObject("scratches")?.entrySet()?.forEach { (name, formula) ->
                shape.scratches.add(Scratch(name, formula.asString).also { formulas.add("Shape $id scratch $name" to it.data) })
            }
            // Snap points are handled like scratches, their point formula being queued for
            // checking.
            shapeJson.getAsJsonObject("snapPoints")?.entrySet()?.forEach { (name, formula) ->
                shape.snapPoints.add(SnapPoint(name, formula.asString).also { formulas.add("Shape $id snap point $name" to it.point) })
            }

            // Child shapes come after this shape's own parts and control points, with this shape
            // as their parent.
            createShapes(shape, shapeJson)
        }
    }

    /**
     * Writes each cell formula the file gives; a name with no cell, or a cell that is not a
     * PropExpression, is printed and skipped.
     */
    private fun setCells(item: Item) {
        val metaData = item.target.metaData()
        item.cells?.entrySet()?.forEach { (name, formula) ->
            val cell = metaData.findCell(name)
            // A cell that exists but holds no PropExpression is reported as read only.
            val expression = cell?.prop as? PropExpression<*>
            if (expression == null) {
                System.err.println("$file: ${item.label}, cell $name: " + if (cell == null) "no such cell" else "read only")
            } else {
                // Setting the formula only marks the cell dirty; nothing is parsed until its value
                // is read.
                expression.formula = formula.asString
            }
        }
    }

    /**
     * Reads the value to force parsing and evaluation; any Exception is printed with the file and
     * label, and loading continues.
     */
    private fun evaluate(label: String, prop: Prop<*>) {
        try {
            prop.value
        } catch (e: Exception) {
            System.err.println("$file: $label: ${e.message}")
        }
    }
}
