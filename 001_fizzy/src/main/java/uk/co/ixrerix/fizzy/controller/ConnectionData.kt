/*
 * Records a connection point formula, the shape it connects to, and the connection type.
 */
package uk.co.ixrerix.fizzy.controller

import uk.co.ixrerix.fizzy.model.Shape

data class ConnectionData(

    val connectionPointFormula: String,

    val connectedToShape: Shape,

    val type: ConnectionType
)
