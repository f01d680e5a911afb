/*
 * Adapts a Kotlin one-argument function to an RxJava Function and returns its result.
 */
package com.zaltevo.focore.analytics_core

import io.reactivex.functions.Function

private class FunctionSam(private val function: Function1<Any?, Any?>) : Function<Any?, Any?> {
    override fun apply(t: Any): Any? = function(t)
}
