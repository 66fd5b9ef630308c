package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.collection.ListListenerLambda
import uk.co.ixrerix.fizzy.collection.MutableFList
import uk.co.ixrerix.fizzy.controller.handle.ControlPointHandle
import uk.co.ixrerix.fizzy.controller.handle.Handle
import uk.co.ixrerix.fizzy.controller.handle.RotationHandle
import uk.co.ixrerix.fizzy.controller.handle.Shape1dHandle
import uk.co.ixrerix.fizzy.controller.handle.Shape2dSizeHandle
import uk.co.ixrerix.fizzy.controller.handle.StandardGeometryHandle
import uk.co.ixrerix.fizzy.controller.tools.SelectTool
import uk.co.ixrerix.fizzy.controller.tools.Tool
import uk.co.ixrerix.fizzy.model.Color
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.Page
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Shape1d
import uk.co.ixrerix.fizzy.model.Shape1dTransform
import uk.co.ixrerix.fizzy.model.Shape2dTransform
import uk.co.ixrerix.fizzy.model.ShapeParent
import uk.co.ixrerix.fizzy.model.ShapeWithGeometry
import uk.co.ixrerix.fizzy.prop.PropListenerLambda
import uk.co.ixrerix.fizzy.prop.PropVariable
import uk.co.ixrerix.fizzy.view.DrawContext
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Turns mouse and key events into edits of a page, through its current [tool], and draws the selection's handles.
 */
class Controller(val page: Page) {

    /**
     * The shapes being edited are this parent's children.
     */
    var parent: ShapeParent = page

    val selection = MutableFList<Shape>()

    /**
     * Bumped whenever what the controller draws may have changed (the GUI redraws when it changes).
     */
    val changed = PropVariable(0)

    val highlightShape = PropVariable(ShapeHighlight.NO_SHAPE_HIGHLIGHT)

    /**
     * The view's scale (pixels per default unit), as given by the latest mouse event.
     */
    var scale = 1.0

    var draggingHandle: Handle? = null

    private var connectionPointsShown = false

    private var handles: List<Handle>? = null

    /**
     * When set, the points of this shape's geometry get handles too.
     */
    var singleShape: ShapeWithGeometry? = null
        set(value) {
            field = value
            handles = null
            fireChanged()
        }

    var tool: Tool = SelectTool(this)
        set(value) {
            field.endTool(value)
            field = value
            value.beginTool()
            fireChanged()
        }

    private val selectionListener = ListListenerLambda<Shape> { _, _, _, _ ->
        handles = null
        fireChanged()
    }

    private val highlightListener = PropListenerLambda { fireChanged() }

    init {
        selection.listeners.add(selectionListener)
        highlightShape.addListener(highlightListener)
    }

    private fun fireChanged() {
        changed.value = changed.value + 1
    }

    fun showConnectionPoints(show: Boolean) {
        connectionPointsShown = show
        fireChanged()
    }

    fun onMousePressed(event: CMouseEvent) = handle(event) { tool.onMousePressed(event) }
    fun onMouseDragged(event: CMouseEvent) = handle(event) { tool.onMouseDragged(event) }
    fun onMouseReleased(event: CMouseEvent) = handle(event) { tool.onMouseReleased(event) }
    fun onMouseClicked(event: CMouseEvent, clickCount: Int = 1) = handle(event) { tool.onMouseClicked(event, clickCount) }

    fun onMouseMoved(event: CMouseEvent) {
        scale = event.scale
        tool.onMouseMoved(event)
    }

    fun onKeyPressed(event: CKeyEvent) {
        tool.onKeyPressed(event)
        fireChanged()
    }

    private fun handle(event: CMouseEvent, action: () -> Unit) {
        scale = event.scale
        action()
        fireChanged()
    }

    /**
     * Handles of the selection, and of singleShape's geometry (last, so they are on top).
     */
    fun handles(): List<Handle> = handles ?: createHandles().also { handles = it }

    private fun createHandles(): List<Handle> {
        val result = mutableListOf<Handle>()
        for (shape in selection) {
            when (val t = shape.transform) {
                is Shape2dTransform -> {
                    for (dx in -1..1) for (dy in -1..1) if (dx != 0 || dy != 0) result.add(Shape2dSizeHandle(t, dx, dy))
                    result.add(RotationHandle(shape) { Dimension(ROTATION_OFFSET / scale) })
                }
                is Shape1dTransform -> {
                    result.add(Shape1dHandle(t, this, false))
                    result.add(Shape1dHandle(t, this, true))
                }
            }
            shape.controlPoints.forEach { result.add(ControlPointHandle(shape, it)) }
        }
        singleShape?.let { shape ->
            shape.geometry.parts.forEach { result.add(StandardGeometryHandle(shape, it, it.point, this)) }
        }
        return result
    }

    /**
     * The topmost visible handle at point (page coordinates).
     */
    fun handleAt(point: Dimension2, scale: Double): Handle? = handles().lastOrNull { it.isVisible() && it.isAt(point, scale) }

    /**
     * The topmost of parent's shapes that point is inside (odd crossCount) or along (within HANDLE_NEAR / scale).
     */
    fun shapeAt(point: Dimension2, scale: Double): Shape? = parent.children.lastOrNull { isAt(it, point, scale) }

    private fun isAt(shape: Shape, point: Dimension2, scale: Double): Boolean {
        if (shape is ShapeWithGeometry) {
            val here = shape.pageToLocal(point)
            if (shape.geometry.isInside(here)) return true
            if (shape.geometry.parts.any { it.isAlong(here, shape.lineWidth.value, Dimension(HANDLE_NEAR / scale)) }) return true
        }
        return shape.children.any { isAt(it, point, scale) }
    }

    /**
     * Where lines may connect to the shape, in its local coordinates: its centre, corners and edge middles
     * (a line's ends and middle), and its control points.
     */
    private fun connectionPoints(shape: Shape): List<Dimension2> {
        val size = shape.size.value
        val ys = if (shape is Shape1d) listOf(0.0) else listOf(0.0, 0.5, 1.0)
        return ys.flatMap { fy -> listOf(0.0, 0.5, 1.0).map { fx -> Dimension2(size.x * fx, size.y * fy) } } +
                shape.controlPoints.map { it.point.value }
    }

    private class Found(val shape: Shape, val local: Dimension2, val type: ConnectionType)

    /**
     * The nearest connection point within HANDLE_NEAR / scale of point (page coordinates), ignoring those near avoid,
     * else a point on the outline of a shape whose ConnectAround is true.
     */
    private fun findConnection(point: Dimension2, scale: Double, candidates: List<Shape>, avoid: Dimension2? = null): Found? {
        val near = HANDLE_NEAR / scale
        var best: Found? = null
        var bestDistance = near
        for (shape in candidates.asReversed()) {
            for (p in connectionPoints(shape)) {
                val pagePoint = shape.localToPage(p)
                if (avoid != null && (pagePoint - avoid).length().inDefaultUnits < near) continue
                val d = (pagePoint - point).length().inDefaultUnits
                if (d < bestDistance) {
                    best = Found(shape, p, ConnectionType.POINT)
                    bestDistance = d
                }
            }
        }
        if (best != null) return best
        for (shape in candidates.asReversed()) {
            if (shape is ShapeWithGeometry && shape.connectAround.value) {
                val here = shape.pageToLocal(point)
                for (part in shape.geometry.parts) {
                    val (d, along) = part.checkAlong(here) ?: continue
                    if (d < near) return Found(shape, part.pointAlong(along), ConnectionType.AROUND)
                }
            }
        }
        return null
    }

    /**
     * Where the start (isStart) or end of a line dragged to point (page coordinates) connects, if anywhere.
     * The formula is `connectToShape(Shape<id>,(x,y))` with the point in the target's local coordinates.
     * Lines are targets only when includeLines; a point where the other end already is, is never chosen.
     */
    fun connectionData(point: Dimension2, shape: Shape1d, scale: Double, isStart: Boolean, includeLines: Boolean): ConnectionData? {
        val otherEnd = shape.parent.localToPage(if (isStart) shape.end.value else shape.start.value)
        val candidates = parent.children.filter {
            it !== shape && (includeLines || it !is Shape1d) && !it.transform.isConnectedTo(shape)
        }
        val found = findConnection(point, scale, candidates, otherEnd) ?: return null
        return ConnectionData("connectToShape(Shape${found.shape.id},${found.local.toFormula()})", found.shape, found.type)
    }

    /**
     * Where a moved 2D shape's pin (in its parent's coordinates) connects to another shape's connection point, if anywhere.
     */
    fun connectionData(pin: Dimension2, transform: Shape2dTransform, scale: Double): ConnectionData? {
        val shape = transform.shape
        val candidates = parent.children.filter { it !== shape && !it.transform.isConnectedTo(shape) }
        val found = findConnection(shape.parent.localToPage(pin), scale, candidates) ?: return null
        var formula = "Shape${found.shape.id}.localToPage(${found.local.toFormula()})"
        (shape.parent as? Shape)?.let { formula = "Shape${it.id}.pageToLocal($formula)" }
        return ConnectionData(formula, found.shape, found.type)
    }

    /**
     * Alters delta, so that the shape's pin lands on the nearest snap point of another (unselected) shape
     * within HANDLE_NEAR / scale.
     */
    fun calculateSnap(shape: Shape?, parent: ShapeParent, delta: Dimension2): Dimension2 {
        shape ?: return delta
        val pin = shape.transform.pin.value + delta
        val pagePin = parent.localToPage(pin)
        var best: Dimension2? = null
        var bestDistance = HANDLE_NEAR / scale
        for (other in parent.children) {
            if (selection.contains(other)) continue
            for (snapPoint in other.snapPoints) {
                val p = other.localToPage(snapPoint.point.value)
                val d = (p - pagePin).length().inDefaultUnits
                if (d < bestDistance) {
                    best = p
                    bestDistance = d
                }
            }
        }
        return best?.let { delta + (parent.pageToLocal(it) - pin) } ?: delta
    }

    /**
     * Draws the highlight, the connection points (when shown) and the handles, each handle the same size whatever the scale.
     */
    fun draw(dc: DrawContext, scale: Double = this.scale) {
        highlightShape.value.draw(dc, scale)
        if (connectionPointsShown) {
            for (shape in parent.children) {
                if (selection.contains(shape)) continue
                for (p in connectionPoints(shape)) {
                    at(dc, shape.localToPage(p), scale) {
                        dc.lineColor(CONNECTION_POINT_COLOR)
                        dc.beginPath()
                        dc.moveTo(px(-3.0, -3.0))
                        dc.lineTo(px(3.0, 3.0))
                        dc.moveTo(px(-3.0, 3.0))
                        dc.lineTo(px(3.0, -3.0))
                        dc.endPath(true, false)
                    }
                }
            }
        }
        handleScale = scale
        for (handle in handles()) {
            if (!handle.isVisible()) continue
            at(dc, handle.position(), scale) {
                dc.lineColor(handle.strokeColor())
                dc.fillColor(handle.fillColor())
                // Back to page units, in which a control point's feedback text is placed; drawHandle works in pixels.
                dc.scale(scale)
                handle.draw(dc, handle === draggingHandle)
            }
        }
    }

    private fun at(dc: DrawContext, point: Dimension2, scale: Double, action: () -> Unit) {
        dc.save()
        dc.translate(point)
        dc.scale(1.0 / scale)
        dc.lineWidth(1.0)
        dc.lineDashes()
        action()
        dc.restore()
    }

    companion object {
        const val HANDLE_NEAR = 6.0

        /**
         * How far (in pixels) the RotationHandle sits above the shape.
         */
        const val ROTATION_OFFSET = 20.0

        val HANDLE_STROKE = Color.BLACK
        val HANDLE_FILL = Color(0.6, 0.8, 1.0)
        private val CONNECTION_POINT_COLOR = Color.BLUE

        val SQUARE = polygon(-4.0, -4.0, 4.0, -4.0, 4.0, 4.0, -4.0, 4.0)
        val DIAMOND = polygon(0.0, -5.0, 5.0, 0.0, 0.0, 5.0, -5.0, 0.0)
        val CIRCLE = polygon(*DoubleArray(32) { i -> 4.5 * if (i % 2 == 0) cos(i / 2 * PI / 8) else sin(i / 2 * PI / 8) })

        /**
         * Pixels per default unit of the handles being drawn (the scale of the latest [draw]).
         */
        private var handleScale = 1.0

        /**
         * Draws a handle's outline (in pixels, about the origin of the page units it is given) with the current colours.
         */
        fun drawHandle(dc: DrawContext, shape: List<Dimension2>) {
            dc.save()
            dc.scale(1.0 / handleScale)
            dc.beginPath()
            dc.moveTo(shape.first())
            shape.drop(1).forEach { dc.lineTo(it) }
            dc.closePath()
            dc.endPath(true, true)
            dc.restore()
        }

        private fun px(x: Double, y: Double) = Dimension2(Dimension(x), Dimension(y))

        private fun polygon(vararg xy: Double) = xy.toList().chunked(2).map { px(it[0], it[1]) }
    }
}
