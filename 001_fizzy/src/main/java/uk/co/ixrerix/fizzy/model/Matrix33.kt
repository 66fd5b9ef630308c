package uk.co.ixrerix.fizzy.model

import kotlin.math.cos
import kotlin.math.sin

/**
 * An affine transformation in default units; the bottom row is always (0, 0, 1).
 */
class Matrix33(
    val xx: Double, val xy: Double, val tx: Double,
    val yx: Double, val yy: Double, val ty: Double
) {

    operator fun times(o: Matrix33) = Matrix33(
        xx * o.xx + xy * o.yx, xx * o.xy + xy * o.yy, xx * o.tx + xy * o.ty + tx,
        yx * o.xx + yy * o.yx, yx * o.xy + yy * o.yy, yx * o.tx + yy * o.ty + ty
    )

    operator fun times(p: Dimension2): Dimension2 {
        val x = p.x.inDefaultUnits
        val y = p.y.inDefaultUnits
        return Dimension2(Dimension(xx * x + xy * y + tx), Dimension(yx * x + yy * y + ty))
    }

    companion object {

        /**
         * Anticlockwise as seen on the page (y down), matching [Angle.unitVector]: (1,0) goes to angle.unitVector().
         */
        fun rotate(angle: Angle): Matrix33 {
            val c = cos(angle.radians)
            val s = sin(angle.radians)
            return Matrix33(c, s, 0.0, -s, c, 0.0)
        }

        fun translate(x: Double, y: Double) = Matrix33(1.0, 0.0, x, 0.0, 1.0, y)
    }
}
