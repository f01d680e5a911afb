/*
 * Runs Security against a DevicesServiceStub under Robolectric. setUp gives the phone a shadowed
 * SIM and stores the stub's URL as BASE_URL in the library's preferences. Each test calls a
 * request method and blocks on get(). It then checks the response code, the number or the token,
 * and the AUTH_TYPE the library writes back. Tests steer the library onto other paths by changing
 * shared state between calls: the shadow TelephonyManager, the stub's challenge settings, the SDK
 * level, the base URL, or the cellular network that onCellular brings up.
 */
package com.valsaro.security.main

import android.Manifest
import android.content.pm.PermissionInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.valsaro.stubs.DevicesServiceStub
import java.io.IOException
import java.util.Base64
import java.util.concurrent.ExecutionException
import kotlin.concurrent.thread
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The library's preference file, mode 0 being private: setUp writes BASE_URL into it and tests
     * read AUTH_TYPE back from it.
     */
    private val prefs = app.getSharedPreferences("com.valsaro.security.prefs", 0)
    /**
     * Shadow of the app's TelephonyManager; setUp gives it the SIM, and tests change its
     * subscriber id or ICC answer between calls.
     */
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
    private lateinit var service: DevicesServiceStub
    private lateinit var security: Security

    @Before
    fun setUp() {
        // A fresh stub per test, closed in tearDown, so the counters and response codes one test
        // sets don't reach the next.
        service = DevicesServiceStub()
        // commit writes synchronously, so the URL is stored before the Security instance below is
        // created.
        prefs.edit().putString("BASE_URL", service.url).commit()
        // The SIM: a carrier-privileged app, its IMSI, the device IMEI, the operator, and the USIM's
        // answer to an AKA challenge (tag DB, then RES, CK and IK, each after its length).
        telephony.setHasCarrierPrivileges(true)
        telephony.setSubscriberId("310260123456789")
        telephony.setImei(0, "490154203237518")
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        telephony.setSimOperator("310260")
        // The answer the shadow returns for ICC authentication, already Base64 encoded by
        // simAnswer.
        telephony.setIccAuthentication(simAnswer())
        security = Security.createInstance(app, "nameid", "NameID", "Pixel", "15", "1")
    }

    @After
    fun tearDown() = service.close()

    @Test
    fun numberByEapAka() {
        // get() blocks until the request has finished, so the assertions see its final result.
        val item = security.requestMsisdn(false, null).get()
        assertEquals(1000, item.responseCode)
        // The number itself is the failure message; the pattern takes a 1 and ten more digits,
        // eleven characters in all.
        assertTrue(item.msisdn, item.msisdn.matches(Regex("1\\d{10}")))
    }

    @Test
    fun tokenByEapAkaThenByTheCachedAkaToken() {
        val token = security.requestSitToken(false, null).get()
        assertEquals(1000, token.responseCode)
        assertTrue(token.serviceInstanceToken.isNotEmpty() && token.expirationDate.isNotEmpty())
        // The token carries the same number that a number request made afterwards returns.
        assertEquals(security.requestMsisdn(false, null).get().msisdn, token.msisdn)
        assertEquals("AUTH_AKA", prefs.getString("AUTH_TYPE", null))

        // The aka-token of the first run is kept, so a new request takes the fast exchange and
        // needs no SIM challenge any more.
        telephony.setIccAuthentication(null)
        val again = security.requestSitToken(false, null).get()
        assertEquals(1000, again.responseCode)
        assertEquals(token.msisdn, again.msisdn)
    }

    /**
     * The 20 s timeout fails the test, rather than leaving it hanging, if the refused challenge
     * kept being retried.
     */
    @Test(timeout = 20_000)
    fun challengeRefusedAfterFastAkaEndsAfterOneFreshRetry() {
        // A first successful run keeps an aka-token for the SIM that is swapped below.
        assertEquals(1000, security.requestSitToken(false, null).get().responseCode)
        // Another SIM: the kept aka-token no longer fits, fast AKA gets 1003 and hands its
        // challenge to full AKA, whose challenge response is refused every time.
        telephony.setSubscriberId("310260987654321")
        // From here on, the stub answers each challenge response with 1003. Its counter is zeroed
        // so that the first run's responses are not counted.
        service.challengeResponseCode = 1003
        service.challengeResponses = 0
        val token = security.requestSitToken(false, null).get()
        assertEquals(1003, token.responseCode)
        // Exactly two challenge responses: one for the challenge that fast AKA handed over, and
        // one fresh retry, after which the 1003 reaches the caller.
        assertEquals(2, service.challengeResponses)
    }

    @Test
    fun aPhoneWithoutActiveSubscriptionsOrSubscriberIdIsAnsweredWithoutFailing() {
        // The shadow SubscriptionManager reports a null active subscription list, not an empty
        // one.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(null)
        // The eSIM's IMEI slot and ICCID are looked up in the missing list.
        val token = security.requestSitToken(true, null).get()
        assertEquals(1000, token.responseCode)
        // Without a subscriber id there is no exchange, and no number.
        telephony.setSubscriberId(null)
        // The number comes back as an empty string, not null, and get() does not throw.
        assertEquals("", security.requestMsisdn(false, null).get().msisdn)
    }

    @Test
    fun numberByIp() {
        // onCellular has to run before the request, since its thread waits for the network
        // callback the request registers.
        onCellular()
        val item = security.requestMsisdnOnly(false).get()
        assertEquals(1000, item.responseCode)
        assertTrue(item.msisdn, item.msisdn.matches(Regex("1\\d{10}")))
    }

    @Test
    fun tokenByIp() {
        onCellular()
        val token = security.requestSitTokenOnly(false).get()
        assertEquals(1000, token.responseCode)
        assertTrue(token.msisdn.isNotEmpty() && token.serviceInstanceToken.isNotEmpty())
        // The IP path records AUTH_IP, where the EAP-AKA token test records AUTH_AKA.
        assertEquals("AUTH_IP", prefs.getString("AUTH_TYPE", null))
    }

    @Test
    fun withoutPhoneStatePermissionBelowAndroid9BothWaysFail() {
        // API 27 (Android 8.1) is just below Android 9, and no test here grants READ_PHONE_STATE.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        try {
            // One request per path: requestMsisdn for EAP-AKA and requestSitTokenOnly for IP, both
            // checked the same way.
            for (request in listOf({ security.requestMsisdn(false, null).get() }, { security.requestSitTokenOnly(false).get() })) {
                try {
                    request()
                    // fail throws an AssertionError, which the catch below does not take, so a
                    // request that succeeds fails the test.
                    fail("no permission, no request")
                } catch (e: ExecutionException) {
                    // Future.get wraps the request's failure in an ExecutionException; its cause
                    // must be an IOException with exactly this message.
                    assertTrue(e.cause is IOException)
                    assertEquals("need read phone state permission", e.cause!!.message)
                }
            }
        } finally {
            // The finally block sets SDK_INT to API 35 even when an assertion fails, so the
            // lowered level does not outlive this test.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }

    @Test
    fun failedResponseLeavesOnlyItsCode() {
        // A base URL under a path that the test expects the stub to answer with 404.
        prefs.edit().putString("BASE_URL", service.url + "missing/").commit()
        val token = security.requestSitToken(false, null).get()
        assertEquals(404, token.responseCode)
        // After a failed response the token field is an empty string, not null.
        assertEquals("", token.serviceInstanceToken)
        assertEquals(404, security.requestMsisdn(false, null).get().responseCode)
    }

    /** The cellular network the library asks for comes up once it has asked for it. */
    private fun onCellular() {
        // CHANGE_NETWORK_STATE is made known as a normal-protection permission, a level Android
        // grants without asking at runtime.
        val permission = PermissionInfo()
        permission.name = Manifest.permission.CHANGE_NETWORK_STATE
        permission.protectionLevel = PermissionInfo.PROTECTION_NORMAL
        shadowOf(app.packageManager).addPermissionInfo(permission)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = ShadowNetwork.newInstance(7)
        // Capabilities with only the cellular transport, attached to the network below.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        connectivity.setNetworkCapabilities(network, capabilities)
        // A daemon thread, so that one left polling when no callback is ever registered does not
        // keep the JVM alive. It checks every 20 ms and calls onAvailable on a copy of the
        // callback list.
        thread(isDaemon = true) {
            while (connectivity.networkCallbacks.isEmpty()) Thread.sleep(20)
            connectivity.networkCallbacks.toList().forEach { it.onAvailable(network) }
        }
    }

    /**
     * TelephonyManager gives its ICC authentication answer as a Base64 string, so the bytes are
     * encoded the same way.
     */
    private fun simAnswer(): String {
        val answer = byteArrayOf(0xDB.toByte(), 8) + ByteArray(8) { (it + 1).toByte() } +
                byteArrayOf(16) + ByteArray(16) { (it + 20).toByte() } +
                byteArrayOf(16) + ByteArray(16) { (it + 40).toByte() }
        return Base64.getEncoder().encodeToString(answer)
    }
}
