/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer and discards the function's result.
 */
package com.zaltevo.focore.analytics_core

import io.reactivex.functions.Consumer

private class ConsumerSam(private val function: Function1<Any?, Any?>) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
