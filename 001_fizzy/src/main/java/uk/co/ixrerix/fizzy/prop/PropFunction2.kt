/*
 * Runs a two-argument lambda as a PropMethod2, with dummyInstance as its prop.
 */
package uk.co.ixrerix.fizzy.prop

class PropFunction2<A : Any, B : Any, R : Any>(description: String, klassA: Class<A>, klassB: Class<B>, lambda: (A, B) -> R) :
        PropMethod2<Dummy, A, B, R>(description, dummyInstance, klassA, klassB, lambda)
