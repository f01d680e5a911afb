package com.valsaro.services.nameid.startupflow

import android.app.Activity
import android.content.Intent
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.Startup.IdentifyingNumbersActivity
import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.utility.PreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val host = StartHost()

    @Before
    fun standIns() = host.start()

    @After
    fun stop() = host.stop()

    private fun launcher() = host.launch(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)

    private fun assertNext(expected: Class<out Activity>, from: Activity): Intent =
        host.next(from)!!.also { assertEquals(expected.name, it.component!!.className) }

    @Test
    fun firstStartAcceptsTheTermsIdentifiesTheNumberAndEndsOnTheFirstTab() {
        val eula = launcher()
        assertTrue(eula is EULAPageActivity)
        eula.findViewById<android.view.View>(R.id.eula_accept_button).performClick()
        val identifying = host.launch(assertNext(IdentifyingNumbersActivity::class.java, eula))
        val main = host.launch(assertNext(MainActivity::class.java, identifying)) as MainActivity
        assertTrue(PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN").matches(Regex("1\\d{10}")))
        assertEquals(MainActivity.Tabs.ACTIVITY, main.getTabState().tab)
        assertTrue(main.supportFragmentManager.findFragmentByTag("ACTIVITY")!!.isVisible)

        // A second start skips what is done: the launcher hands on to the main screen at once.
        assertNext(MainActivity::class.java, launcher())
    }

    @Test
    fun aNumberTheCarrierDoesNotIdentifyEndsAtAuthenticationFail() {
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        host.devices.close()
        assertNext(AuthenticationFailActivity::class.java, host.launch(assertNext(IdentifyingNumbersActivity::class.java, launcher())))
    }
}
