package com.valsaro.services.nameid.api

import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.network.AnalyticsInterceptor
import com.valsaro.services.nameid.utility.PreferenceUtils
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RetrySitErrorTest {
    private val host = StartHost()

    @Before
    fun standIns() = host.start()

    @After
    fun stop() = host.stop()

    private fun failing(error: () -> Throwable, calls: IntArray) =
        Observable.defer { calls[0]++; Observable.error<String>(error()) }

    @Test
    fun aRequestRefusedForItsSitIsSentAgainWithANewSitThenGivesUp() {
        val calls = IntArray(1)
        failing({ AnalyticsInterceptor().WsgSitAuthException() }, calls).retryWhen(RetrySitError(2))
            .test().awaitDone(5, TimeUnit.SECONDS).assertError { it is RetrySitError.RetrySitException }
        assertEquals(3, calls[0])
        // The new SIT came from the carrier's sign-in.
        assertTrue(PreferenceUtils.getString("PREF_SIT").isNotEmpty())

        val other = IntArray(1)
        failing({ IOException("offline") }, other).retryWhen(RetrySitError(2))
            .test().awaitDone(5, TimeUnit.SECONDS).assertError(IOException::class.java)
        assertEquals(1, other[0])
    }

    @Test
    fun whenTheSignInGivesNoNewSitTheFirstRefusalGivesUp() {
        host.devices.close()
        val calls = IntArray(1)
        val refused = HttpException(Response.error<String>(401, okhttp3.ResponseBody.create(null, "")))
        failing({ refused }, calls).retryWhen(RetrySitErrorMata())
            .test().awaitDone(5, TimeUnit.SECONDS).assertError { it is RetrySitErrorMata.RetrySitForMataException }
        assertEquals(1, calls[0])
    }
}
