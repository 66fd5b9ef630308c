package uk.co.ixrerix.fizzy.util

fun clamp(v: Double, min: Double, max: Double) = if (v < min) min else if (v > max) max else v

/**
 * Renamed for the JVM, where it would clash with clamp(v, min, max).
 */
@JvmName("clampThis")
fun Double.clamp(min: Double, max: Double) = clamp(this, min, max)
