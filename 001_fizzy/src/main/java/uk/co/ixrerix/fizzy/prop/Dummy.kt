package uk.co.ixrerix.fizzy.prop

/**
 * The "this" of functions (PropFunction1..4), which belong to no value.
 */
class Dummy
