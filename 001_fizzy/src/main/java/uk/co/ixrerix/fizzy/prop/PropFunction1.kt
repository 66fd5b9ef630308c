/*
 * Runs a one-argument lambda as a PropMethod1 over dummyInstance.
 */
package uk.co.ixrerix.fizzy.prop

class PropFunction1<A:Any, R : Any>(description: String, klassA: Class<A>, lambda: (A) -> R) :
        PropMethod1<Dummy, A, R>(description, dummyInstance, klassA, lambda)
