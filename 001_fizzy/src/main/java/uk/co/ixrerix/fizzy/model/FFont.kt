package uk.co.ixrerix.fizzy.model

/**
 * [fontSize] is in default units (mm).
 */
data class FFont(val fontDetails: FFontDetails, val fontSize: Double)
