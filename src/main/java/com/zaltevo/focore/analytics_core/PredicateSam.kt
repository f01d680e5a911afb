/*
 * Adapts a Kotlin function to an RxJava Predicate by casting its result to Boolean.
 */
package com.zaltevo.focore.analytics_core

import io.reactivex.functions.Predicate

private class PredicateSam(private val function: Function1<Any?, Any?>) : Predicate<Any?> {
    override fun test(t: Any): Boolean = function(t) as Boolean
}
