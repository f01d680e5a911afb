/*
 * Checks VBC registration with Engage under StartHost, whose engage server keeps registrations in
 * a map whose values are numbers. Each test starts the host and stores the account number first.
 * Registration is driven through the view model, through MainActivity with a desired state left
 * unmet, and through the repository's status check. The results are compared across
 * VbcStatePersistence, EngageApp's registered numbers and the server.
 */
package com.valsaro.services.nameid.settings.vbc

import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.repository.vbc.EngageAppWrapper
import com.valsaro.services.nameid.repository.vbc.EngageRegistrationHandlerImpl
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.repository.vbc.VbcStatePersistence
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.zaltevo.engage.core.EngageApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** VBC's switch reaches Engage: on registers the account's number through a push challenge, off unregisters it. */
@RunWith(RobolectricTestRunner::class)
class VbcTest {
    private val host = StartHost()
    private val app = host.app
    private val server = host.engage

    @Before
    fun startEngage() {
        host.start()
        // Stored without a plus; the tests expect it back with a leading plus.
        PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", "15551234567")
    }

    @After
    fun stop() = host.stop()

    @Test
    fun switchedOnRegistersTheNumberAndOffUnregistersIt() {
        val viewModel = VbcViewModel(VbcRepositoryImpl())
        val state = VbcStatePersistence()

        viewModel.registerVbc(app)
        // Engage's challenge push reaches the app's push receiver, which hands it on to Engage.
        awaitMain { state.getActualState() == 1 }
        assertEquals(listOf("+15551234567"), EngageApp.getRegisteredPhoneNumbers(app))
        // single() fails unless the server holds exactly one registration.
        assertEquals("+15551234567", server.registrations.values.single())
        // The view model's live state is awaited separately from the persisted state.
        awaitMain { viewModel.getRegisteredState().value == true }

        viewModel.unregisterVbc(app)
        awaitMain { state.getActualState() == 0 }
        assertTrue(server.registrations.isEmpty())
        assertTrue(EngageApp.getRegisteredPhoneNumbers(app).isEmpty())
        awaitMain { viewModel.getRegisteredState().value == false }
    }

    @Test
    fun aRegistrationLeftUnmetIsMadeWhenTheMainScreenResumes() {
        val state = VbcStatePersistence()
        // A wanted registration that was never made; setting up MainActivity is expected to make
        // it.
        state.setDesiredState(1)
        startFlowDone()

        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain { state.getActualState() == 1 }
        // The expected number is the stored preference with a plus prefix.
        assertEquals("+" + PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN"), server.registrations.values.single())
    }

    @Test
    fun aStatusCheckDropsAStaleNumberAndKeepsTheWantedRegistration() {
        val repository = VbcRepositoryImpl()
        repository.register(app)
        awaitMain { EngageApp.getRegisteredPhoneNumbers(app) == listOf("+15551234567") }
        // Engage still holds a number the phone had before.
        EngageAppWrapper.registerNumber("+15559876543", EngageRegistrationHandlerImpl())
        awaitMain { EngageApp.getRegisteredPhoneNumbers(app).size == 2 }

        // The check is expected to drop the extra number from the server while keeping desired
        // state 1 and the live state true.
        assertTrue(repository.isRegistered(app))
        awaitMain { server.registrations.values.toList() == listOf("+15551234567") }
        assertEquals(1, VbcStatePersistence().getDesiredState())
        assertTrue(repository.getRegistrationState().value)
    }
}
