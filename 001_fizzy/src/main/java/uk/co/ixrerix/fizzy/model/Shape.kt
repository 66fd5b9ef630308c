package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.collection.ListListenerLambda
import uk.co.ixrerix.fizzy.collection.MutableFList
import uk.co.ixrerix.fizzy.evaluator.CompoundEvaluationContext
import uk.co.ixrerix.fizzy.evaluator.EvaluationContext
import uk.co.ixrerix.fizzy.evaluator.ThisContext
import uk.co.ixrerix.fizzy.model.controlpoint.ControlPoint
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.prop.PaintExpression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropExpression
import uk.co.ixrerix.fizzy.prop.PropListener
import uk.co.ixrerix.fizzy.prop.StringExpression
import uk.co.ixrerix.fizzy.util.ChangeListeners
import uk.co.ixrerix.fizzy.util.HasChangeListeners

/**
 * Every cell is a formula evaluated in [context]. Subclasses create their context, transform and size,
 * and are built through a factory which calls [postInit] once they are complete.
 */
abstract class Shape(val parent: ShapeParent, val linkedFrom: Shape?, val id: Int)
    : ShapeParent, HasChangeListeners<Shape>, PropListener, MetaDataAware {

    override val changeListeners = ChangeListeners<Shape>()

    abstract val context: EvaluationContext

    abstract val transform: ShapeTransform

    abstract val locks: Locks

    abstract val size: Dimension2Expression

    // By default the styles come from the page's theme for this shape's ThemeClass.
    val lineWidth = DimensionExpression("lineWidth(ThemeClass)")
    val strokeColor = PaintExpression("strokeColor(ThemeClass)")
    val fillColor = PaintExpression("fillColor(ThemeClass)")
    val themeClass = StringExpression()

    /**
     * The theme's dash lengths for this shape's ThemeClass (none for a solid line).
     */
    val dashes: Prop<List<Prop<Dimension>>> by lazy {
        PropCalculation2("Shape.dashes", true, page().theme, themeClass) { theme, tc -> theme.dashes(tc) }
    }

    val controlPoints = MutableFList<ControlPoint>()
    val scratches = MutableFList<Scratch>()
    val snapPoints = MutableFList<SnapPoint>()
    override val children = MutableFList<Shape>()

    // List listeners are held weakly, so these fields keep them alive. Items added take this shape's context.
    private val controlPointsListener = ListListenerLambda<ControlPoint> { _, cp, _, added ->
        if (added) cp.shape = this else if (cp.shape === this) cp.shape = null
    }
    private val scratchesListener = ListListenerLambda<Scratch> { _, scratch, _, added -> if (added) scratch.setContext(context) }
    private val snapPointsListener = ListListenerLambda<SnapPoint> { _, snapPoint, _, added -> if (added) snapPoint.point.setContext(context) }

    init {
        controlPoints.listeners.add(controlPointsListener)
        scratches.listeners.add(scratchesListener)
        snapPoints.listeners.add(snapPointsListener)
        listenTo(lineWidth, strokeColor, fillColor, themeClass)
    }

    /**
     * The subclass's context, then the page's (document, units, theme and constants).
     */
    protected fun createContext(thisContext: ThisContext) =
        CompoundEvaluationContext(listOf(thisContext, page().context))

    /**
     * Called once the subclass is built: every cell now evaluates in this shape's context.
     */
    open fun postInit() {
        listenTo(size)
        metaData().cells.forEach { (it.prop as? PropExpression<*>)?.setContext(context) }
    }

    /**
     * A change of any of [props] is reported to this shape's change listeners.
     */
    fun listenTo(vararg props: Prop<*>) {
        props.forEach { it.addListener(this) }
    }

    override fun dirty(prop: Prop<*>) {
        changeListeners.fireChanged(this)
    }

    override fun document() = parent.document()

    fun page(): Page = parent as? Page ?: (parent as Shape).page()

    override fun metaData() = MetaData(javaClass.simpleName, javaClass.simpleName).also { addMetaData(it) }

    open fun addMetaData(metaData: MetaData) {
        metaData.newCell("Size", size)
        // A line lists its own Start and End.
        if (transform is Shape2dTransform) transform.addMetaData(metaData)
        metaData.newCell("LineWidth", lineWidth)
        metaData.newCell("StrokeColor", strokeColor)
        metaData.newCell("FillColor", fillColor)
        metaData.newCell("ThemeClass", themeClass)
    }

    abstract fun copyInto(parent: ShapeParent, link: Boolean): Shape

    /**
     * Copies this shape's cell formulas, control points, scratches, snap points and children into [newShape].
     */
    @Suppress("UNCHECKED_CAST")
    open fun populateShape(newShape: Shape, link: Boolean) {
        val newMetaData = newShape.metaData()
        for (cell in metaData().cells) {
            val from = cell.prop as? PropExpression<Any> ?: continue
            (newMetaData.findCell(cell.name)?.prop as? PropExpression<Any>)?.copyFrom(from, link)
        }
        newShape.controlPoints.addAll(controlPoints.map { it.copy(link) })
        newShape.scratches.addAll(scratches.map { it.copy(link) })
        newShape.snapPoints.addAll(snapPoints.map { it.copy(link) })
        children.forEach { newShape.children.add(it.copyInto(newShape, link)) }
    }

    override fun localToPage(point: Dimension2) = transform.fromLocalToPage.value * point

    fun localToPage(angle: Angle): Angle {
        val inParent = angle + transform.rotation.value
        return (parent as? Shape)?.localToPage(inParent) ?: inParent
    }

    override fun pageToLocal(point: Dimension2) = transform.fromPageToLocal.value * point

    fun localToParent(point: Dimension2) = transform.fromLocalToParent.value * point

    fun parentToLocal(point: Dimension2) = transform.fromParentToLocal.value * point
}
