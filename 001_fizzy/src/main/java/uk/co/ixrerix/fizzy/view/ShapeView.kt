package uk.co.ixrerix.fizzy.view

import uk.co.ixrerix.fizzy.model.Shape

/**
 * A [View] which draws a single [Shape] onto a [DrawContext].
 */
class ShapeView ( val shape: Shape, dc: DrawContext )
    : View(dc)
{

    /**
     * This draws only the single shape held by this view.
     */
    override fun draw() {
        drawShape(shape)
    }

}
