/*
 * Runs the Engage SDK against a local EngageServerStub. Before each test the SDK is started with
 * an app id, the server's url and the PUSH challenge type, and the push token is set; after each
 * test the SDK is stopped, the pushed-content listener is cleared and the server is stopped.
 * Registration goes through a challenge: the server sends a push to the token, the test hands that
 * push to handlePushMessage, and the Registration handler records each outcome as a line of text.
 * Work the SDK does in the background is awaited either by waiting on an empty task on
 * ThreadPools.worker or by polling with await while idling the main looper.
 */
package com.zaltevo.engage.core

import android.os.Looper
import android.util.Base64
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import com.valsaro.stubs.EngageServerStub
import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.task.CleanTask
import com.zaltevo.engage.core.util.ThreadPools
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.Executor
import java.util.zip.GZIPOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngageAppTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started when the instance is built, so each test method has its own server.
     */
    private val server = EngageServerStub().start()
    /**
     * Kept with a plus; isPhoneNumberRegistered is later asked with the same digits without it.
     */
    private val number = "+15551234567"

    /**
     * One object serves both handler interfaces, so registration and unregistration outcomes land
     * in one ordered list.
     */
    private class Registration : EngageRegistrationHandler, EngageUnregistrationHandler {
        val results = mutableListOf<String>()
        /**
         * Records nothing, so results counts only outcomes, which is what the waits on its size
         * rely on.
         */
        override fun onInitializationSuccess(number: String?) {}
        override fun onRegistrationSuccess(userNumber: String) { results += "registered $userNumber" }
        override fun onRegistrationFailure(number: String?, error: EngageRegistrationError) { results += "failed $error" }
        override fun onUnregistrationSuccess(number: String) { results += "unregistered $number" }
        override fun onUnregistrationFailure(number: String, error: EngageUnregistrationError) { results += "not unregistered $error" }
    }

    @Before
    fun startConfigured() {
        // Fails if the SDK was already initialized before this test configured it.
        assertFalse("started without configuration", EngageApp.isInitialized())
        startEngage(app, mapOf("appId" to "test-app", "endpoint" to server.url, "challengeType" to "PUSH"))
        // Set before any registration; register() checks that the challenge push went to this same
        // token.
        EngageApp.getInstance().onCustomTokenRefreshed("push-token")
    }

    @After
    fun stop() {
        stopEngage(app)
        ComponentRegistry.contentListeners.pushedListener = null
        server.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        // Waits up to 10 seconds of wall time, idling the main looper every 20 ms so callbacks
        // posted there run while background threads work.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun register(handler: Registration) {
        EngageApp.getInstance().register(number, handler)
        await("the challenge push") { server.pushes.isNotEmpty() }
        // The newest push is this registration's challenge, and handing it back completes the
        // challenge.
        val (token, push) = server.pushes.last()
        assertEquals("push-token", token)
        EngageApp.getInstance().handlePushMessage(push)
        await("registration") { handler.results.isNotEmpty() }
    }

    /**
     * Builds pushPayload as the text Engage# followed by the JSON, gzip-compressed and
     * Base64-encoded with no line breaks; for example {"type":"challenge","code":"000"} becomes
     * the gzip of Engage#{"type":"challenge","code":"000"}.
     */
    private fun enginePush(message: JSONObject): Map<String, String> {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write("Engage#$message".toByteArray()) }
        return mapOf("pushPayload" to Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
    }

    @Test
    fun registersANumberThroughThePushChallenge() {
        val handler = Registration()
        register(handler)

        assertEquals(listOf("registered $number"), handler.results)
        assertEquals(listOf(number), EngageApp.getRegisteredPhoneNumbers(app))
        // The registered +15551234567 is matched when asked for without the plus.
        assertTrue(EngageApp.isPhoneNumberRegistered(app, "15551234567"))
        // single() also fails if the server holds more than one registration.
        assertEquals(number, server.registrations.values.single())
        // The new registration sends this device's token record under its api key.
        await("the token upload") { server.tokens.isNotEmpty() }
        assertEquals("push-token", server.tokens.values.single().getString("token"))
    }

    @Test
    fun aWrongCodeReachesTheErrorCallback() {
        val handler = Registration()
        EngageApp.getInstance().register(number, handler)
        await("the challenge push") { server.pushes.isNotEmpty() }
        // Answers the pending challenge with code 000 instead of the code the server pushed.
        EngageApp.getInstance().handlePushMessage(enginePush(JSONObject().put("type", "challenge").put("code", "000")))
        await("the failure") { handler.results.isNotEmpty() }

        assertEquals(listOf("failed ${EngageRegistrationError.INVALID_CODE}"), handler.results)
        // A failed challenge leaves no number registered.
        assertTrue(EngageApp.getRegisteredPhoneNumbers(app).isEmpty())
    }

    @Test
    fun unregistersARegisteredNumberOnly() {
        val handler = Registration()
        register(handler)
        EngageApp.getInstance().unregister(number, handler)
        await("unregistration") { handler.results.size == 2 }
        EngageApp.getInstance().unregister(number, handler)
        // Unregistering the same number a second time must report NOT_REGISTERED as the third
        // outcome.
        await("the second unregistration") { handler.results.size == 3 }

        assertEquals("unregistered $number", handler.results[1])
        assertEquals("not unregistered ${EngageUnregistrationError.NOT_REGISTERED}", handler.results[2])
        assertTrue(EngageApp.getRegisteredPhoneNumbers(app).isEmpty())
        assertTrue(server.registrations.isEmpty())
    }

    @Test
    fun handlesEngageContentPushesAndIgnoresForeignOnes() {
        val pushed = mutableListOf<EngageApp.EngagePushedContent>()
        EngageApp.setContentPushedListener(object : EngageApp.OnEngageContentPushedListener {
            override fun onPushed(content: EngageApp.EngagePushedContent) { pushed += content }
        })
        // A push that has a title but a pushPayload that is not gzip in Base64 must not be taken
        // for an Engage message.
        val foreign = mapOf("title" to "Sale", "pushPayload" to "not base64 gzip")
        // The start's check for undelivered content is done before the content is published.
        ThreadPools.worker.submit {}.get()
        // Expires 3,600,000 ms, one hour, from now, so the content is still valid when it is
        // handled.
        val content = server.publishContent("Acme Bank", listOf("+18005550100"), System.currentTimeMillis() + 3_600_000)

        assertFalse(EngageApp.isEngageMessage(foreign))
        assertTrue(EngageApp.isEngageMessage(content))
        EngageApp.getInstance().handlePushMessage(foreign)
        EngageApp.getInstance().handlePushMessage(content)
        await("the pushed content") { pushed.isNotEmpty() }

        assertEquals("Acme Bank", pushed.single().contactName)
        assertEquals(listOf("+18005550100"), pushed.single().phoneNumbers)
        // The content is stored and can be found by its number.
        assertNotNull(EngageDatabase.instance!!.getContentByANumber("+18005550100"))
        // Exactly one acknowledgement reached the server, carrying 200.
        assertEquals("200", server.acknowledged.single().second)
    }

    @Test
    fun uploadsTelemetryAndKeepsWhatCouldNotBeSent() {
        val analytics = DependencyModule.provideAnalyticsManager()
        analytics.uploadOpenEvent(app, listOf(TelemetryEvent("sent", null, Event.Registration.SuccessEvent())))
        // Relies on the upload having run on the worker pool by the time this empty task finishes.
        ThreadPools.worker.submit {}.get()
        assertEquals("sent", server.events.single().getString("id"))
        assertEquals(3, server.events.single().getInt("code"))

        // With the server stopped the upload fails, and the event is kept as JSON in the analytics
        // backup.
        server.stop()
        analytics.uploadOpenEvent(app, listOf(TelemetryEvent("kept", null, Event.Registration.SuccessEvent())))
        ThreadPools.worker.submit {}.get()
        assertEquals("kept", JSONObject(EngageDatabase.instance!!.getAnalyticsBackup().single()).getString("id"))
    }

    @Test
    fun cleanTaskRemovesExpiredAndUnmappedContent() {
        val db = EngageDatabase.instance!!
        // Each item is written as metadata, as a content record and as saved content before the
        // clean runs.
        fun store(cvid: String, exp: Long, numbers: List<String>) {
            val content = EngageContent(
                EngageContentMetadata("t-$cvid", null, cvid, "sp", exp, false, 0),
                JSONObject(), JSONObject(), numbers, 0,
            )
            db.insertMetadata(content.metadata)
            db.insertContentRecord(content, 0)
            db.saveContent(content)
        }
        val now = System.currentTimeMillis()
        // Three items: one that expired a second ago, one valid for an hour, and one valid but
        // mapped to no number.
        store("expired", now - 1_000, listOf("+18005550101"))
        store("current", now + 3_600_000, listOf("+18005550102"))
        store("unmapped", now + 3_600_000, emptyList())

        // Runs each task inline on the calling thread, so the worker's work is done before doWork
        // returns.
        val direct = Executor { it.run() }
        // Parameters built by hand let CleanTask run without WorkManager scheduling it.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            direct, WorkManagerImpl.getInstance(app).workTaskExecutor, WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create() }, ForegroundUpdater { _, _, _ -> SettableFuture.create() },
        )
        CleanTask(app, params).doWork()

        assertTrue(db.getMetadataByCvid("expired").isEmpty())
        assertNull(db.getContentByANumber("+18005550101"))
        assertTrue(db.getMetadataByCvid("unmapped").isEmpty())
        // Only the current item keeps both its metadata and its number mapping.
        assertEquals(1, db.getMetadataByCvid("current").size)
        assertNotNull(db.getContentByANumber("+18005550102"))
    }
}
