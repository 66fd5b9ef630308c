package uk.co.ixrerix.fizzy.controller.handle

import uk.co.ixrerix.fizzy.model.Shape

/**
 * The base class for any handle that is for a specific shape.
 */

abstract class ShapeHandle(val shape: Shape) : Handle() {
    /**
     * Compares by identity, so a handle matches only the exact Shape instance.
     */
    override fun isFor(shape: Shape): Boolean = this.shape === shape
}
