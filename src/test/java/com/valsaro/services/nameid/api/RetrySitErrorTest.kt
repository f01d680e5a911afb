/*
 * Checks the SIT retry handlers and how a refused SIT travels through the interceptors, with a
 * StartHost started before and stopped after each test. RetrySitError resubscribes when the WSG
 * refuses a SIT and passes any other error straight through. RetrySitErrorMata gives up on a 401
 * when the sign-in yields no new SIT. The last test builds the app's FoRemoteNeotron client with
 * an interceptor that refuses the first preference POST. It then checks that the repository's
 * update still succeeds and that the setting stays stored.
 */
package com.valsaro.services.nameid.api

import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.network.AnalyticsInterceptor
import com.valsaro.services.nameid.network.AuthorizationHeaderInterceptor
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.zaltevo.focore.remote.RemoteConfig
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.buffer
import okio.source
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

    /**
     * Each subscription increments calls[0] and fails with a freshly made error from the factory.
     */
    private fun failing(error: () -> Throwable, calls: IntArray) =
        Observable.defer { calls[0]++; Observable.error<String>(error()) }

    @Test
    fun aRequestRefusedForItsSitIsSentAgainWithANewSitThenGivesUp() {
        val calls = IntArray(1)
        failing({ AnalyticsInterceptor().WsgSitAuthException() }, calls).retryWhen(RetrySitError(2))
            .test().awaitDone(5, TimeUnit.SECONDS).assertError { it is RetrySitError.RetrySitException }
        // With a limit of 2 the source is subscribed three times, the first try plus two retries,
        // and then a RetrySitException replaces the original error.
        assertEquals(3, calls[0])
        // The new SIT came from the carrier's sign-in.
        assertTrue(PreferenceUtils.getString("PREF_SIT").isNotEmpty())

        val other = IntArray(1)
        failing({ IOException("offline") }, other).retryWhen(RetrySitError(2))
            .test().awaitDone(5, TimeUnit.SECONDS).assertError(IOException::class.java)
        // An error that is not a SIT refusal is not retried: there is one subscription, and the
        // IOException itself reaches the subscriber.
        assertEquals(1, other[0])
    }

    @Test
    fun whenTheSignInGivesNoNewSitTheFirstRefusalGivesUp() {
        host.devices.close()
        val calls = IntArray(1)
        // A 401 response wrapped in Retrofit's HttpException is the refusal RetrySitErrorMata
        // reacts to.
        val refused = HttpException(Response.error<String>(401, okhttp3.ResponseBody.create(null, "")))
        failing({ refused }, calls).retryWhen(RetrySitErrorMata())
            .test().awaitDone(5, TimeUnit.SECONDS).assertError { it is RetrySitErrorMata.RetrySitForMataException }
        // With host.devices closed there is no new SIT, so the source is subscribed only once.
        assertEquals(1, calls[0])
    }

    @Test
    fun aRefusalThatTheSignInCannotCureReachesTheCallerReadable() {
        host.devices.close()
        // An expired SIT is stored so that the authorization interceptor has one to handle.
        PreferenceUtils.putString("PREF_SIT", "sit-expired")
        // The WSG refuses the SIT, with its reason in the body.
        val client = OkHttpClient.Builder().addInterceptor(AuthorizationHeaderInterceptor()).addInterceptor { chain ->
            okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized")
                .body("sit refused".byteInputStream().source().buffer().asResponseBody()).build()
        }.build()
        val request = Request.Builder().url(host.neotron.url).header("Authorization", "BEARER_TOKEN").build()
        // Both the 401 code and the refusal body must reach the caller unchanged through
        // AuthorizationHeaderInterceptor.
        client.newCall(request).execute().use {
            assertEquals(401, it.code)
            assertEquals("sit refused", it.body!!.string())
        }
    }

    @Test
    fun aPreferenceRefusedOnceForItsSitIsKeptWhenItsRetrySucceeds() {
        // The app's client, where the WSG refuses the first preference post for its SIT.
        var refused = false
        // The same ten-second bundle is used for all three timeouts.
        val timeout = RemoteConfig.RemoteConfigBuilder.TimeBundle(10, TimeUnit.SECONDS)
        // OkHttp runs application interceptors in the order they are added, so the refusing
        // interceptor runs after the authorization and analytics ones.
        FoRemoteNeotron.init(host.app, RemoteConfig.RemoteConfigBuilder(UrlConfig().metroUrl, UrlConfig().metroUrl, timeout, timeout, timeout)
            .addInterceptor(AuthorizationHeaderInterceptor()).addInterceptor(AnalyticsInterceptor()).addInterceptor { chain ->
                if (chain.request().url.pathSegments[0] == "userpreference" && chain.request().method == "POST" && !refused) {
                    // The flag is set before throwing, so only the first POST is refused and the
                    // retried POST goes through.
                    refused = true
                    throw AnalyticsInterceptor().WsgSitAuthException()
                }
                chain.proceed(chain.request())
            }.build())
        val url = host.neotron.url
        // The URLs are pointed at the host after init; the third one adds a subpath on the same
        // host.
        FoRemoteNeotron.updateUrls(UrlConfig(url, url, url + "metro/", url, url))
        // The account number and an expired SIT are stored so that the repository has an account
        // to post for and a SIT to replace.
        PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", "12065550100")
        PreferenceUtils.putString("PREF_SIT", "sit-expired")

        val status = TestObserver<UserPreferenceStatus>()
        val blocked = CallerSetting().apply { e164Number = "12065550199"; action = CallerSetting.Action.BLOCKED.value }
        NeotronRepositoryImpl.getGlobalInstance().updatePreferences(listOf(blocked), status)
        // The wait accepts either a value or an error, so a failure surfaces in assertNoErrors
        // rather than as a timeout.
        awaitMain { status.valueCount() + status.errorCount() > 0 }
        status.assertNoErrors()
        assertTrue(refused)
        // The blocked number's setting is still stored after the retried post.
        assertNotNull(NeotronRepositoryImpl.getGlobalInstance().getCallerSetting("12065550199"))
    }
}
