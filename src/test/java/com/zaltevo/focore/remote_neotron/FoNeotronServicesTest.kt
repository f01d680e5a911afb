/*
 * Robolectric tests that call each Neotron service obtained from FoRemoteNeotron against a local
 * NeotronServer, then check the HTTP codes and bodies it returns and, where the server records
 * requests, what it stored. Before each test, init receives a RemoteConfig and then updateUrls
 * points every endpoint at the server. The server is stopped after the test. JUnit 4 builds a new
 * instance for each test method, so each test gets its own started server. The msisdn and the
 * empty headers map are passed to every service call.
 */
package com.zaltevo.focore.remote_neotron

import com.valsaro.services.nameid.network.mata.MataServiceProvider
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote.RemoteConfig
import com.zaltevo.focore.remote.RemoteConfig.RemoteConfigBuilder.TimeBundle
import com.zaltevo.focore.remote.model.registration.LicenseState
import com.zaltevo.focore.remote.model.registration.RegistrationRequest
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLogDeleteRequest
import com.zaltevo.focore.remote_neotron.model.analytics.AnalyticsBody
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.model.report.ReportItem
import com.zaltevo.focore.remote_neotron.model.report.ReportRequest
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest.PostedUserPreferenceItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutRequest
import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FoNeotronServicesTest {
    private val server = NeotronServer().start()
    private val msisdn = "15550001111"
    private val headers = HashMap<String, Any>()

    @Before
    fun pointTheAppAtTheServer() {
        // One 5-second bundle is used for all three timeout arguments of the builder.
        val timeout = TimeBundle(5, TimeUnit.SECONDS)
        FoRemoteNeotron.init(RuntimeEnvironment.getApplication(),
            RemoteConfig.RemoteConfigBuilder(server.url + "license/", server.url, timeout, timeout, timeout).build())
        // Every URL in the UrlConfig points at the same server; the third one adds a metro/ path.
        FoRemoteNeotron.updateUrls(UrlConfig(server.url, server.url, server.url + "metro/", server.url, server.url))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun userPreferencesRoundTripAndCountInTheFeatureState() {
        val prefs = FoRemoteNeotron.featuresAndUserPrefsService()
        // Posts two items; the status check below expects both as successful items, in posting
        // order.
        val posted = UserPreferenceItemPostRequest(listOf(PostedUserPreferenceItem("1444", 1, 1), PostedUserPreferenceItem("1445", 1, 0)))
        val transaction = prefs.postUserPreferences(1, msisdn, posted, headers).blockingFirst()
        // The status is looked up by the transaction id that the post returned.
        val status = prefs.getUserPreferenceStatus(1, msisdn, transaction.transactionId, headers).blockingFirst()
        assertEquals(listOf("1444", "1445"), status.successfulItems.map { it.number })

        // Index 1 is the "1445" item, because the assertion above fixed the order.
        val allowId = status.successfulItems[1].id
        assertEquals(204, prefs.putUserPreference(1, msisdn, allowId, UserPreferencePutRequest(UserPreferencePutItem(3)), headers).blockingFirst().code())
        // After "1445" is put with the value 3, the feature state reports a blockListCount of 2.
        assertEquals(2, prefs.getFeatureState(1, msisdn, headers).blockingFirst().blockListCount)
        assertEquals(204, prefs.deleteUserPreference(1, msisdn, allowId, headers).blockingFirst().code())
        assertEquals(listOf("1444"), prefs.getUserPreferences(1, msisdn, null, null, headers).blockingFirst().preferenceItems.map { it.number })
        // A second delete of the same id gets 404, because the server no longer holds it.
        assertEquals(404, prefs.deleteUserPreference(1, msisdn, allowId, headers).blockingFirst().code())

        // Bucket 15 is blocked with disposition 3. Both the category read and the feature state's
        // blockedCategories must then report only bucket 15.
        val categories = CategorySettingList(listOf(CategorySetting(bucketId = 15, blocked = true, disposition = 3)))
        assertEquals(201, prefs.putCategorySettings(1, msisdn, categories, headers).blockingFirst().code())
        assertEquals(listOf(15), prefs.getCategorySettings(1, msisdn, headers).blockingFirst().settings!!.map { it.bucketId })
        assertEquals(listOf(15), prefs.getFeatureState(1, msisdn, headers).blockingFirst().blockedCategories)
    }

    @Test
    fun aNumberReportedAsScamIsLookedUpAsScam() {
        val report = ReportRequest().apply {
            // Three report items: the SCAM bucket value as a string, the number "1666" and the
            // name "Fake Bank". The lookup of "1666" below then expects that name with bucket 15
            // and a spam score of 1.
            reportItems = listOf(ReportItem(CategorySetting.BucketId.SCAM.value.toString(), "2"), ReportItem("1666", "4"), ReportItem("Fake Bank", "5"))
        }
        assertEquals(204, FoRemoteNeotron.feedbackService().sendFeedback(1, msisdn, report, headers).blockingFirst().code())

        val lookup = FoRemoteNeotron.lookupService().lookupNumber(1, msisdn, "1666", headers).blockingFirst()
        assertEquals(listOf("Fake Bank", "15", "1"), listOf(lookup.name, lookup.bucketId.toString(), lookup.spamScore.toString()))
        // An unreported number comes back as a normal response with bucketId -1, not as an error.
        assertEquals(-1, FoRemoteNeotron.lookupService().lookupCallerName(1, msisdn, "1777", headers).blockingFirst().bucketId)
    }

    @Test
    fun callLogItemsAreDeletedByControlNumberAndSummed() {
        // Three calls are recorded on the server directly, two of them from "1444".
        listOf("1444", "1444", "1555").forEach { server.recordCall(msisdn, it, "caller $it") }
        val calls = FoRemoteNeotron.callLogService()
        val log = calls.getCallLogs(1, msisdn, 1, 100, null, headers).blockingFirst()
        assertEquals(3, log.count)

        val first = log.items[0].controlNumber
        assertEquals(204, calls.deleteCallLogs(1, msisdn, CallLogDeleteRequest(listOf(first)), headers).blockingFirst().code())
        // The server keeps the control numbers it was asked to delete, keyed by msisdn.
        assertEquals(listOf(first), server.deletedCallLogItems[msisdn])
        assertEquals(2, calls.getCallLogs(1, msisdn, 1, 100, null, headers).blockingFirst().items.size)
        // The expected summary gives each number a count of 1. That holds only if the deleted
        // first item was one of the two "1444" calls.
        val summary = calls.getEventSummary(1, msisdn, 1, 0, 1, 50, null, null, headers).blockingFirst()
        assertEquals(mapOf("1444" to 1, "1555" to 1), summary.items.associate { it.number to it.count })
    }

    @Test
    fun analyticsPostsReachTheServer() {
        val body = AnalyticsBody(listOf(mapOf("event" to "complaint_filed")))
        assertEquals(204, FoRemoteNeotron.analyticsService().sendAnalytics(body, headers).blockingFirst().code())
        // The server keeps each analytics body as parsed JSON, with the posted list under
        // "events".
        assertEquals("complaint_filed", server.analyticsPosts.single().getAsJsonArray("events")[0].asJsonObject.get("event").asString)
    }

    @Test
    fun aFailedResponseReachesTheCallerAsHttpException() {
        // test() subscribes with a test observer, so the failure is collected instead of thrown.
        // awaitDone waits up to 5 seconds for it.
        val error = FoRemoteNeotron.featuresAndUserPrefsService().getUserPreferenceStatus(1, msisdn, "unknown", headers)
            .test().awaitDone(5, TimeUnit.SECONDS).errors().single()
        // The cast fails the test if the error is not an HttpException.
        assertEquals(404, (error as HttpException).code())
    }

    @Test
    fun theLicenceIsNeverActive() {
        // The registration response must carry a license state, and it must be a non-active one.
        val license = FoRemote.getRegistrationService().register(RegistrationRequest()).blockingFirst().licenseState!!
        assertTrue(license.isNonActive())

        // fromString is case-sensitive here: "concluded" gives CONCLUDED, but "CONCLUDED" gives
        // CONCLUDED_CAP. Null and an unknown string both fall back to INACTIVE.
        assertEquals(LicenseState.ACTIVE, LicenseState.fromString("Active"))
        assertEquals(LicenseState.CONCLUDED, LicenseState.fromString("concluded"))
        assertEquals(LicenseState.CONCLUDED_CAP, LicenseState.fromString("CONCLUDED"))
        assertEquals(LicenseState.INACTIVE, LicenseState.fromString(null))
        assertEquals(LicenseState.INACTIVE, LicenseState.fromString("expired"))
        assertTrue(LicenseState.CHURNED.isNonActive())
        // TRIAL and CONCLUDED must both count as active, while CHURNED does not.
        assertFalse(LicenseState.TRIAL.isNonActive() || LicenseState.CONCLUDED.isNonActive())
    }

    @Test
    fun theMataMockFlagSendsCallsToTheLocalServices() {
        var mockMata = true
        // A dynamic proxy implements PaleotronConfig and answers each getter by method name.
        // mockMata is read on every call, so changing it later changes the answers. Other Boolean
        // getters return false and the rest return null.
        val config = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PaleotronConfig::class.java)) { _, method, _ ->
            when (method.name) {
                "getShouldMockMataService" -> mockMata
                "getMockLookupResponses" -> listOf(LookupResponse(number = "1888", name = "Local Name"))
                "getLifeStatus" -> 2
                "getDynamicStatus" -> "A"
                else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as PaleotronConfig
        // The Paleotron instance is initialised with the proxy before the provider that uses it is
        // built.
        FoRemotePaleotron.instance.init(config)
        val provider = MataServiceProvider(FoRemoteNeotron, FoRemotePaleotron.instance, config)

        // With the mock flag on, customerType is 2, the same value the proxy answers for
        // getLifeStatus.
        assertEquals(2, runBlocking { provider.getFeatures(headers) }!!.userStatus.customerType)
        // The Paleotron lookup returns the name from the proxy's mock lookup list.
        assertEquals("Local Name", FoRemotePaleotron.instance.lookupService().lookupNumber(1, msisdn, "1888", headers).blockingFirst().name)
        mockMata = false
        // Once the flag is false, the same provider call must give customerType 1.
        assertEquals(1, runBlocking { provider.getFeatures(headers) }!!.userStatus.customerType)
    }
}
