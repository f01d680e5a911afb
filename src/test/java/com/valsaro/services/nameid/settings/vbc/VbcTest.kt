package com.valsaro.services.nameid.settings.vbc

import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.valsaro.services.nameid.repository.vbc.EngageAppWrapper
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.repository.vbc.VbcStatePersistence
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.stubs.EngageServerStub
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.EngageInitProvider
import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.challenge.ChallengeQueue
import com.zaltevo.engage.core.challenge.DirectChallengeHandler
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.util.ThreadPools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** VBC's switch reaches Engage: on registers the account's number through a push challenge, off unregisters it. */
@RunWith(RobolectricTestRunner::class)
class VbcTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = EngageServerStub().start()

    @Before
    fun startEngage() {
        reset()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().build())
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = Bundle().apply {
            putString("com.zaltevo.engage.appId", "nameid")
            putString("com.zaltevo.engage.endpoint", server.url)
        }
        Robolectric.setupContentProvider(EngageInitProvider::class.java)
        PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", "15551234567")
    }

    @After
    fun stop() {
        ThreadPools.worker.submit {}.get()
        WorkManager.getInstance(app).cancelAllWork()
        WorkManagerImpl.setDelegate(null)
        ComponentRegistry.engageCore = null
        reset()
        server.stop()
    }

    private fun reset() {
        DependencyModule::class.java.declaredFields.filter { it.name != "INSTANCE" }
            .forEach { it.isAccessible = true; it.set(DependencyModule, null) }
        EngageDatabase.instance = null
        ChallengeQueue.instance = null
        ChallengeQueue.queue.clear()
        DirectChallengeHandler.instance = null
        ChallengeFactory.iChallenge = null
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun switchedOnRegistersTheNumberAndOffUnregistersIt() {
        val viewModel = VbcViewModel(VbcRepositoryImpl())
        val state = VbcStatePersistence()

        viewModel.registerVbc(app)
        await("the challenge push") { server.pushes.isNotEmpty() }
        EngageAppWrapper.forwardPushMessage(server.pushes.last().second)
        await("the registration") { state.getActualState() == 1 }
        assertEquals(listOf("+15551234567"), EngageApp.getRegisteredPhoneNumbers(app))
        assertEquals("+15551234567", server.registrations.values.single())
        await("the switch's state") { viewModel.getRegisteredState().value == true }

        viewModel.unregisterVbc(app)
        await("the unregistration") { state.getActualState() == 0 }
        assertTrue(server.registrations.isEmpty())
        assertTrue(EngageApp.getRegisteredPhoneNumbers(app).isEmpty())
        await("the switch's state") { viewModel.getRegisteredState().value == false }
    }
}
