/*
 * Provides the shared base for control points: named, typed, draggable handles attached to a
 * shape. Setting shape re-binds every expression to that shape's evaluation context. When the
 * dragTo expression changes, its listener forwards the new position to the subclass's dragTo.
 * metaData lists common cells around those that subclasses add. draw renders the handle and, while
 * dragging, a feedback label.
 */
package uk.co.ixrerix.fizzy.model.controlpoint

import uk.co.ixrerix.fizzy.controller.Controller
import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.constantsContext
import uk.co.ixrerix.fizzy.model.Dimension
import uk.co.ixrerix.fizzy.model.Dimension2
import uk.co.ixrerix.fizzy.model.FFontDetails
import uk.co.ixrerix.fizzy.model.MetaData
import uk.co.ixrerix.fizzy.model.MetaDataAware
import uk.co.ixrerix.fizzy.model.MultiLineText
import uk.co.ixrerix.fizzy.model.Named
import uk.co.ixrerix.fizzy.model.Shape
import uk.co.ixrerix.fizzy.model.Units
import uk.co.ixrerix.fizzy.prop.BooleanExpression
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropConstant
import uk.co.ixrerix.fizzy.prop.PropListener
import uk.co.ixrerix.fizzy.prop.PropListenerLambda
import uk.co.ixrerix.fizzy.prop.PropVariable
import uk.co.ixrerix.fizzy.prop.StringExpression
import uk.co.ixrerix.fizzy.prop.methods.Connection
import uk.co.ixrerix.fizzy.util.ChangeListeners
import uk.co.ixrerix.fizzy.util.HasChangeListeners
import uk.co.ixrerix.fizzy.view.DrawContext

abstract class ControlPoint(type: ControlPointType) : HasChangeListeners<ControlPoint>, PropListener, Named, MetaDataAware {

    override val changeListeners = ChangeListeners<ControlPoint>()

    /**
     * Some control points may have names, and others won't care.
     */
    override val name = PropVariable("")

    /**
     * Detaching a control point (setting null) falls back to the constants context, so expressions
     * still have a context to evaluate in.
     */
    open var shape: Shape? = null
        set(value) {
            field = value
            val context = value?.context ?: constantsContext
            setContext(context)
        }

    abstract val point: Prop<Dimension2>

    val type = PropConstant(type)

    val visible = BooleanExpression(true)

    val feedback = StringExpression()

    /**
     * Writing to this property is what triggers a drag. Assigning it directly or connecting it to
     * another property both cause dragTo to be called.
     */
    val dragTo = Dimension2Expression()

    /**
     * This must be declared before the init block, because properties initialise in declaration
     * order and would otherwise still be null when registered.
     */
    private val dragListener = PropListenerLambda {
        dragTo(dragTo.value)
    }

    init {
        dragTo.addListener(dragListener)
    }

    open fun setContext(context: EvaluationContext) {
        feedback.setContext(context)
        visible.setContext(context)
        dragTo.setContext(context)
    }

    /**
     * Any change to a watched prop is reported to this point's change listeners as a change of the
     * whole control point.
     */
    override fun dirty(prop: Prop<*>) {
        changeListeners.fireChanged(this)
    }

    override fun metaData(): MetaData {
        val md = MetaData(type.value.code, type.value.label)
        md.newCell("Name", name)
        // Subclass cells from addMetaData appear between Point and the common Visible, Feedback
        // and DragTo cells.
        md.newCell("Point", point, readOnly = false)
        addMetaData(md)

        md.newCell("Visible", visible)
        md.newCell("Feedback", feedback)
        // When dragTo is driven by a connection, it is shown as read-only, because editing it
        // would conflict with the connected value.
        val dragConnection = dragTo.calculatedProperty() is Connection
        md.newCell("DragTo", dragTo, readOnly = dragConnection, expert = true)

        return md
    }

    abstract fun addMetaData(metaData: MetaData)

    /**
     * Matches by identity, not equality. It returns -1 when the point has no shape or is not in
     * the shape's list.
     */
    fun index(): Int {
        shape?.let {
            it.controlPoints.forEachIndexed { index, controlPoint ->
                if (controlPoint === this) {
                    return index
                }
            }
        }
        return -1
    }

    abstract fun dragTo(draggedTo: Dimension2)

    open fun draw(dc: DrawContext, dragging: Boolean = false) {
        drawHandle(dc, dragging)
        if (dragging) {
            val label = feedback.value

            // The label is drawn only while dragging and only when it is not blank. save and
            // restore keep the colour and the 4 mm offset from affecting later drawing.
            if (label.isNotBlank()) {
                dc.save()
                // In the handles' outline colour, as their fill is too pale to read.
                dc.fillColor(Controller.HANDLE_STROKE)
                dc.translate(Dimension(4.0, Units.mm), Dimension.ZERO_mm)
                val font = FFontDetails.find("Sans Serif", "Regular").createFont(4.0)
                dc.multiLineText(MultiLineText(label, font, 0.0, 0.5))
                dc.restore()
            }
        }
    }

    protected open fun drawHandle(dc: DrawContext, dragging: Boolean) {
        Controller.drawHandle(dc, Controller.DIAMOND)
    }

    abstract fun copy(link: Boolean): ControlPoint

    /**
     * By default this does nothing; subclasses may override it to adjust themselves when their
     * shape changes size.
     */
    open fun shapeResized(oldSize: Dimension2, newSize: Dimension2) {

    }
}
