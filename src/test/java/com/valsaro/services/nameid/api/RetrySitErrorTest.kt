package com.valsaro.services.nameid.api

import com.valsaro.services.nameid.network.AnalyticsInterceptor
import com.valsaro.services.nameid.utility.PreferenceUtils
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RetrySitErrorTest {

    private fun failing(error: () -> Throwable, calls: IntArray) =
        Observable.defer { calls[0]++; Observable.error<String>(error()) }

    @Test
    fun aRequestRefusedForItsSitIsSentAgainWithANewSitThenGivesUp() {
        PreferenceUtils.putString("PREF_SIT", "sit-2")
        val calls = IntArray(1)
        failing({ AnalyticsInterceptor().WsgSitAuthException() }, calls).retryWhen(RetrySitError(2))
            .test().awaitDone(5, TimeUnit.SECONDS).assertError { it is RetrySitError.RetrySitException }
        assertEquals(3, calls[0])

        val other = IntArray(1)
        failing({ IOException("offline") }, other).retryWhen(RetrySitError(2))
            .test().awaitDone(5, TimeUnit.SECONDS).assertError(IOException::class.java)
        assertEquals(1, other[0])
    }

    @Test
    fun withoutASitToRetryWithTheFirstRefusalGivesUp() {
        val calls = IntArray(1)
        val refused = HttpException(Response.error<String>(401, okhttp3.ResponseBody.create(null, "")))
        failing({ refused }, calls).retryWhen(RetrySitErrorMata())
            .test().awaitDone(5, TimeUnit.SECONDS).assertError { it is RetrySitErrorMata.RetrySitForMataException }
        assertEquals(1, calls[0])
    }
}
