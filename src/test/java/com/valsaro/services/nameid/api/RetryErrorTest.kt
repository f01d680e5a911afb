/*
 * Checks RetryError as a retryWhen handler. A deferred Observable fails with IOException a set
 * number of times and counts each subscription in a one-element array. With three retries allowed
 * and three failures, the fourth subscription succeeds. With two retries and ten failures, the
 * third failure reaches the subscriber.
 */
package com.valsaro.services.nameid.api

import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class RetryErrorTest {

    private fun failing(failures: Int, calls: IntArray) = Observable.defer {
        calls[0]++
        if (calls[0] <= failures) Observable.error(IOException("failure ${calls[0]}")) else Observable.just("ok")
    }

    @Test
    fun retriesAFailedRequestUntilItWorks() {
        val calls = IntArray(1)
        assertEquals("ok", failing(3, calls).retryWhen(RetryError(3, 1)).blockingFirst())
        assertEquals(4, calls[0])
    }

    @Test
    fun passesTheLastErrorOnOnceTheRetriesAreUsedUp() {
        val calls = IntArray(1)
        failing(10, calls).retryWhen(RetryError(2, 1)).test().awaitDone(5, TimeUnit.SECONDS)
            .assertError { it is IOException && it.message == "failure 3" }
        assertEquals(3, calls[0])
    }
}
