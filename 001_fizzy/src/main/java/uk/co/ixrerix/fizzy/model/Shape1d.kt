package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.evaluator.CompoundEvaluationContext
import uk.co.ixrerix.fizzy.evaluator.ThisContext
import uk.co.ixrerix.fizzy.prop.AngleExpression
import uk.co.ixrerix.fizzy.prop.Dimension2Expression
import uk.co.ixrerix.fizzy.prop.DimensionExpression
import uk.co.ixrerix.fizzy.prop.Prop
import uk.co.ixrerix.fizzy.prop.PropCalculation1
import uk.co.ixrerix.fizzy.prop.PropCalculation2
import uk.co.ixrerix.fizzy.prop.PropCalculation3
import uk.co.ixrerix.fizzy.prop.Shape1dPropType
import uk.co.ixrerix.fizzy.prop.StringExpression
import uk.co.ixrerix.fizzy.prop.methods.Connection
import uk.co.ixrerix.fizzy.prop.methods.ConnectToShape
import uk.co.ixrerix.fizzy.util.toFormula

/**
 * A shape which joins 2 points together, [start] and [end].
 *
 * Either end point may be connected to another shape via a [Connection].
 */
class Shape1d private constructor(parent: ShapeParent, linkedFrom: Shape?, id: Int = parent.document().generateShapeId())

    : ShapeWithGeometry(parent, linkedFrom, id) {

    override val context: CompoundEvaluationContext = createContext(ThisContext(this, Shape1dPropType.instance))

    override val transform = Shape1dTransform(this)

    override val locks = Locks(this, context)

    val start: Dimension2Expression = transform.start

    val end: Dimension2Expression = transform.end

    val startLineMarker = StringExpression()

    val midLineMarker = StringExpression()

    val endLineMarker = StringExpression()

    val startLineMarkerShape = FindLineMarker(true, startLineMarker)
    val midLineMarkerShape = FindLineMarker(true, midLineMarker)
    val endLineMarkerShape = FindLineMarker(true, endLineMarker)

    /**
     * A [DimensionExpression], which specifies how far away from the connection point the start of the line should be.
     */
    val startMargin = DimensionExpression("0mm")

    /**
     * A [DimensionExpression], which specifies how far away from the connection point the end of the line should be.
     */
    val endMargin = DimensionExpression("0mm")

    val extraStartAngle = AngleExpression(Angle.ZERO)

    val extraEndAngle = AngleExpression(Angle.ZERO)

    /**
     * The width is the distance between the end points and the height is LineWidth. For example,
     * Start (0,0) and End (30,40) give a width of 50.
     */
    override val size: Dimension2Expression = Dimension2Expression("((End-Start).Length,LineWidth)")

    /**
     * Same distance as the width of size. For example, (0,0) to (30,40) gives 50.
     */
    val length = PropCalculation2("Shape1d.length", true, start, end) { sv, ev -> (ev - sv).length() }

    init {
        val props = arrayOf<Prop<*>>(
            extraStartAngle, extraEndAngle,
            startLineMarker, midLineMarker, endLineMarker,
            startMargin, endMargin
        )
        // Changes to these props are passed on to this shape, as they are not otherwise tied to
        // its calculations.
        listenTo(*props)
        // A line has no area to fill by default.
        fillColor.formula = "TRANSPARENT"
    }

    val isStartConnected: Prop<Boolean> = PropCalculation1("Shape1d.isStartConnected", true, start) {
        start.calculatedProperty() is Connection
    }
    val isEndConnected: Prop<Boolean> = PropCalculation1("Shape1d.isEndConnected", true, end) {
        end.calculatedProperty() is Connection
    }

    val startConnectedShape: Prop<Shape> = PropCalculation1("Shape1d.startConnectedShape", true, start) {
        val cp = start.calculatedProperty() as? Connection
        // Falls back to this shape when start is not connected, so the value is never null.
        cp?.connectedTo() ?: this
    }

    val endConnectedShape: Prop<Shape> = PropCalculation1("Shape1d.endConnectedShape", true, end) {
        val cp = end.calculatedProperty() as? Connection
        cp?.connectedTo() ?: this
    }

    /**
     * If the start is connected, then this is the angle of the [Connection].
     * If not connected, then this is ZERO.
     */
    val startAngle: Prop<Angle> = PropCalculation2("Shape1d.startAngle", true, start, end) { _, _ ->
        val cp = start.calculatedProperty()
        if (cp is Connection) {
            cp.angle.value
        } else {
            Angle.ZERO
        }
    }

    /**
     * If the end is connected, then this is the angle of the [Connection].
     * If not connected, then this is ZERO.
     */
    val endAngle: Prop<Angle> = PropCalculation2("Shape1d.endAngle", true, start, end) { _, _ ->
        val cp = end.calculatedProperty()
        if (cp is Connection) {
            cp.angle.value
        } else {
            Angle.ZERO
        }
    }

    /**
     * Used to move the [start] point, so that it doesn't overlap [startConnectedShape].
     * [startMargin] is used to perform this adjustment.
     */
    val smartStart: Prop<Dimension2> by lazy {
        // Built on first access, so a line whose smartStart is never read creates no calculation.
        // Recalculated when start, end or startMargin changes. Unless start is attached to a
        // shape, the result is the zero point.
        PropCalculation3("Shape1d.smartStart", true, start, end, startMargin) { _: Dimension2, _: Dimension2, _: Dimension ->
            start.value
            when (val cp = start.calculatedProperty()) {
                is ConnectToShape -> cp.smartPosition().value
                else -> Dimension2.ZERO_mm
            }
        }
    }

    /**
     * Used to move the [end] point, so that it doesn't overlap [endConnectedShape].
     * [endMargin] is used to perform this adjustment.
     */
    val smartEnd: Prop<Dimension2> by lazy {
        // Recalculated when start, end or endMargin changes. Unless end is attached to a shape,
        // the result is end converted into this shape's local coordinates.
        PropCalculation3("Shape1d.smartEnd", true, start, end, endMargin) { _: Dimension2, _: Dimension2, _: Dimension ->
            end.value
            when (val cp = end.calculatedProperty()) {
                is ConnectToShape -> cp.smartPosition().value
                else -> parentToLocal(end.value)
            }
        }
    }

    override fun postInit() {
        super.postInit()
        themeClass.formula = "line".toFormula()
    }

    override fun copyInto(parent: ShapeParent, link: Boolean): Shape1d {
        // populateShape runs after postInit, so the defaults postInit sets cannot override what it
        // copies.
        val newShape = Shape1d(parent, if (link) this else null)
        newShape.postInit()
        populateShape(newShape, link)
        return newShape
    }

    override fun addMetaData(metaData: MetaData) {
        super.addMetaData(metaData)

        metaData.newCell("Start", start, null, false)
        metaData.newCell("End", end, null, false)

        metaData.newCell("ExtraStartAngle", extraStartAngle)
        metaData.newCell("ExtraEndAngle", extraEndAngle)

        metaData.newCell("StartMargin", startMargin)
        metaData.newCell("EndMargin", endMargin)

        metaData.newCell("StartLineMarker", startLineMarker)
        metaData.newCell("MidLineMarker", midLineMarker)
        metaData.newCell("EndLineMarker", endLineMarker)

    }


    /**
     * Null whenever start is not given by a Connection.
     */
    fun startConnection(): Connection? = start.calculatedProperty() as? Connection

    fun endConnection(): Connection? = end.calculatedProperty() as? Connection


    companion object {
        /**
         * The document generates a new id for the shape.
         */
        fun create(parent: ShapeParent): Shape1d {
            val result = Shape1d(parent, null)
            result.postInit()
            return result
        }

        /**
         * Takes an existing id rather than generating one.
         */
        internal fun create(parent: ShapeParent, linkedFrom: Shape?, id: Int): Shape1d {
            val result = Shape1d(parent, linkedFrom, id)
            result.postInit()
            return result
        }
    }
}
