/*
 * A mutable FList of CustomProperty items, with no members of its own.
 */
package uk.co.ixrerix.fizzy.model

import uk.co.ixrerix.fizzy.collection.MutableFList

class CustomPropertyList : MutableFList<CustomProperty>()
