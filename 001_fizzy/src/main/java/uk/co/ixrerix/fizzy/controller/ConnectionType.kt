package uk.co.ixrerix.fizzy.controller

/**
 * POINT : one of the shape's connection points. AROUND : any point on the outline of a shape whose ConnectAround is true.
 */
enum class ConnectionType {
    POINT, AROUND
}
