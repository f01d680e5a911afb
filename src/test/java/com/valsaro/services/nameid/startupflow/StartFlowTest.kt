/*
 * Drives the app's start-up flow under Robolectric, from the launcher intent through the terms
 * page, IdentifyingNumbersActivity and onboarding to MainActivity, and checks at each step which
 * activity is started next. A new StartHost is started before each test and stopped after it. The
 * helpers launch the activity an intent names, read the intent an activity started and click
 * buttons in its top window, idling the host after each click so the click's effects are settled
 * before the next assertion. Tests that begin past the terms write PREF_EULA_ACCEPTED directly.
 * Failure cases close host.devices or stop host.neotron before launching, then read the stored
 * number and token back through PreferenceUtils.
 */
package com.valsaro.services.nameid.startupflow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.Startup.IdentifyingNumbersActivity
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.services.nameid.startupflow.onboarding.OnboardingActivity
import com.valsaro.services.nameid.utility.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * host.
     */
    private val host = StartHost()

    @Before
    fun standIns() = host.start()

    @After
    fun stop() = host.stop()

    /**
     * Launches the activity the package manager names as the app's launch entry; the !! fails the
     * test if none is declared. Each call starts a fresh launch, which is how the first test
     * checks a second start.
     */
    private fun launcher() = host.launch(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)

    /**
     * Takes the intent the activity started next and fails unless its component is the expected
     * class, then returns it so the caller can launch it; the !! fails the test when nothing was
     * started or the intent names no component.
     */
    private fun assertNext(expected: Class<out Activity>, from: Activity): Intent =
        host.next(from)!!.also { assertEquals(expected.name, it.component!!.className) }

    /** Presses the top window's button: [text], or the dialog's positive one. */
    private fun press(activity: Activity, text: String? = null) {
        // With no text the match is android.R.id.button1; first() throws when no button matches,
        // which fails the test instead of clicking nothing.
        host.buttons(activity).first { if (text == null) it.id == android.R.id.button1 else it.text == text }.performClick()
        // Idles after the click so the caller's assertions see what the click set off.
        host.idle()
    }

    @Test
    fun firstStartGoesThroughTermsOnboardingAndPermissionToTheFirstTab() {
        // On a first start the launcher shows the terms page, and Accept there leads on to number
        // identification.
        val eula = launcher()
        press(eula, "Accept")
        val identifying = host.launch(assertNext(IdentifyingNumbersActivity::class.java, eula))
        val onboarding = host.launch(assertNext(OnboardingActivity::class.java, identifying)) as FragmentActivity
        // Each page is declined or read on ("Not now", "Continue"); a dialog closes a declined choice.
        val pages = mutableListOf<String>()
        var next: Intent? = null
        // Stops once onboarding starts another activity, or after 8 pages, so a flow that never
        // leaves fails on the page list instead of looping forever.
        while (next == null && pages.size < 8) {
            // The page is recorded before it is pressed, so pages lists every page shown, in
            // order.
            pages += onboarding.supportFragmentManager.findFragmentById(R.id.onboarding_root)!!.javaClass.simpleName
            // Uses the last button's own text, so each page is passed whichever answer its last
            // button gives.
            press(onboarding, host.buttons(onboarding).last().text.toString())
            // More than one window means a dialog is open over the page, and its positive button
            // closes it before the next page is read.
            if (host.windows(onboarding).size > 1) press(onboarding)
            next = shadowOf(onboarding).nextStartedActivity
        }
        // Five pages in this order, with OnboardingConfirmationFragment the last before
        // MainActivity is started.
        assertEquals(listOf("ScamBlockOnboardingFragment", "CallerIdOnboardingFragment", "ReportingOnboardingFragment", "VBCOnboardingFragment",
            "OnboardingConfirmationFragment"), pages)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        // setup() takes MainActivity through create, start, resume and visible with the intent
        // onboarding started.
        val screen = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = screen.get()
        host.idle()
        // The phone-state dialog: Allow asks the system; after a denial it leads to the app's settings.
        press(main, main.getString(R.string.permission_allow))
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Robolectric records the permission request but does not answer it, so the denial is
        // handed in directly.
        main.onRequestPermissionsResult(3, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        host.idle()
        press(main, main.getString(R.string.permission_open_settings))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // Granting the permission and cycling the activity through pause, stop, start and resume
        // mirrors returning from the settings screen; the resume then finds the permission
        // granted.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        screen.pause().stop().start().resume()
        host.idle()
        // A single window means no permission dialog is left over the main screen.
        assertEquals(1, host.windows(main).size)
        assertEquals(MainActivity.Tabs.ACTIVITY, main.getTabState().tab)
        assertTrue(main.supportFragmentManager.findFragmentByTag("ACTIVITY")!!.isVisible)

        // A second start skips what is done: the launcher hands on to the main screen at once.
        assertNext(MainActivity::class.java, launcher())
    }

    @Test
    fun aTurnedOnboardingKeepsItsPage() {
        // With the terms already accepted, the launcher goes straight on to
        // IdentifyingNumbersActivity.
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        val intent = assertNext(OnboardingActivity::class.java, host.launch(assertNext(IdentifyingNumbersActivity::class.java, launcher())))
        // Built through a controller rather than host.launch so that recreate() is available.
        val screen = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup()
        // The lambdas look the fragment up again on each call, because recreate() replaces the
        // activity and its fragments, and a held reference would still point at the old ones.
        val fragment = { screen.get().supportFragmentManager.findFragmentById(R.id.onboarding_root)!! }
        val page = { fragment().javaClass.simpleName }
        assertEquals("ScamBlockOnboardingFragment", page())
        // Declining the first page opens its question dialog, the state whose fate across
        // recreation is checked below.
        fragment().requireView().findViewById<View>(R.id.onboarding_opt_out_button).performClick()
        host.idle()
        // Turning the phone recreates the activity; the page shown stays, and its question, whose
        // answer is not kept, closes.
        screen.recreate()
        host.idle()
        assertEquals("ScamBlockOnboardingFragment", page())
        assertNull(fragment().childFragmentManager.findFragmentByTag("NAMEID_DIALOG"))
    }

    @Test
    fun theNumberIsIdentifiedThroughTheSimAndTheAccountIsRead() {
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        val identifying = host.launch(assertNext(IdentifyingNumbersActivity::class.java, launcher()))
        // The account (unpaid, with the free features only) is read; the flow goes on to onboarding.
        assertNext(OnboardingActivity::class.java, identifying)
        // The stored number is eleven digits that start with 1, with no plus sign.
        assertTrue(PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN").matches(Regex("1\\d{10}")))
        // The account read must leave a non-empty PREF_SIT.
        assertTrue(PreferenceUtils.getString("PREF_SIT").isNotEmpty())
    }

    @Test
    fun aNumberTheCarrierDoesNotIdentifyEndsAtAuthenticationFail() {
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        // With host.devices closed before the launch, identification ends at
        // AuthenticationFailActivity and no number is stored.
        host.devices.close()
        assertNext(AuthenticationFailActivity::class.java, host.launch(assertNext(IdentifyingNumbersActivity::class.java, launcher())))
        assertEquals("", PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN"))
    }

    @Test
    fun anAccountThatCannotBeReadEndsAtAuthenticationFailWithoutTheToken() {
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        // With host.neotron stopped, the account read fails after the number is identified.
        host.neotron.stop()
        assertNext(AuthenticationFailActivity::class.java, host.launch(assertNext(IdentifyingNumbersActivity::class.java, launcher())))
        assertEquals("", PreferenceUtils.getString("PREF_SIT"))
        // With no token stored, FlowController sends the next launch back to
        // IdentifyingNumbersActivity, so identification is tried again.
        assertEquals(IdentifyingNumbersActivity::class.java, FlowController(launcher()).nextScreen())
    }

    @Test
    fun aSimWithAnotherNumberResetsTheAppToTheNewNumber() {
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        assertNext(OnboardingActivity::class.java, host.launch(assertNext(IdentifyingNumbersActivity::class.java, launcher())))
        val old = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN")
        startFlowDone()
        VbcRepositoryImpl().register(host.app)
        // The number is stored without a plus, but host.engage holds the registration with one,
        // hence the "+$old" form.
        awaitMain { host.engage.registrations.containsValue("+$old") }

        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Another subscriber's SIM: the carrier gives it another number.
        shadowOf(host.app.getSystemService(TelephonyManager::class.java)).apply {
            // A new subscriber ID and IMEI are set before the resume so the main screen sees a
            // different SIM.
            setSubscriberId("310260987654321")
            setImei(0, "356938035643809")
        }
        // Pausing and resuming makes MainActivity check the SIM again and start
        // IdentifyingNumbersActivity.
        screen.pause().resume()
        val identifying = host.launch(assertNext(IdentifyingNumbersActivity::class.java, screen.get()))
        // The old number's registration has to be gone before the terms page is shown again.
        awaitMain { !host.engage.registrations.containsValue("+$old") }
        // The old number's data goes, and the flow begins again at the terms.
        val eula = host.launch(assertNext(EULAPageActivity::class.java, identifying))
        assertEquals("", PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN"))
        press(eula, "Accept")
        assertNext(OnboardingActivity::class.java, host.launch(assertNext(IdentifyingNumbersActivity::class.java, eula)))
        // The new number differs from the old one but keeps the same form of 1 followed by ten
        // digits.
        assertNotEquals(old, PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN"))
        assertTrue(PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN").matches(Regex("1\\d{10}")))
    }
}
