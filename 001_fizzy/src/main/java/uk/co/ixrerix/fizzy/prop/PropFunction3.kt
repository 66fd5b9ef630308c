/*
 * Runs a three-argument lambda through PropMethod3, passing the shared dummyInstance as its prop.
 */
package uk.co.ixrerix.fizzy.prop

class PropFunction3<A : Any, B : Any, C : Any, R : Any>(description: String, klassA: Class<A>, klassB: Class<B>, klassC: Class<C>, lambda: (A, B, C) -> R) :
        PropMethod3<Dummy, A, B, C, R>(description, dummyInstance, klassA, klassB, klassC, lambda)
