/*
 * Runs a four-argument lambda through PropMethod4, passing the shared dummyInstance in place of a
 * prop.
 */
package uk.co.ixrerix.fizzy.prop

class PropFunction4<A : Any, B : Any, C : Any, D : Any, R : Any>(description: String, klassA: Class<A>, klassB: Class<B>, klassC: Class<C>, klassD: Class<D>, lambda: (A, B, C, D) -> R) :
        PropMethod4<Dummy, A, B, C, D, R>(description, dummyInstance, klassA, klassB, klassC, klassD, lambda)
