/*
 * Abstract base for handles that work on geometry; it extends Handle and adds no members.
 */
package uk.co.ixrerix.fizzy.controller.handle

abstract class GeometryHandle : Handle()
