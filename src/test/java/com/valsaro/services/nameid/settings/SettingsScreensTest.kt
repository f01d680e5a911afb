/*
 * Drives the settings tab of MainActivity and the debug screens, with StartHost started before and
 * stopped after each test. The first test stores an account number and a second preference string,
 * finishes the start flow and refreshes the account state. It then opens the tab and walks its
 * rows through blade: the support link, My Account with a refused trial, and the caller ID switch,
 * whose changes must reach MainApplication.v. The second test launches DebugLaunchActivity,
 * follows the activity it starts, and checks that the debug check boxes show and change
 * MockDataConfig's flags.
 */
package com.valsaro.services.nameid.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentDebugBinding
import com.valsaro.services.databinding.FragmentMyAccountBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.MockDataConfig
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.settings.MyAccount.MyAccountFragment
import com.valsaro.services.nameid.settings.callerIdPrefs.CallerIdPrefsFragment
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.services.nameid.ui.NameIDSwitch
import com.valsaro.services.nameid.utility.DebugLaunchActivity
import com.valsaro.services.nameid.utility.DebugViewActivity
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.UriProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings tab's pages, on the unpaid account of the MATA stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val host = StartHost()

    @Before
    fun standIns() = host.start()

    @After
    fun stop() = host.stop()

    /** Clicks the settings tab's blade [index] (the rows follow the number and a space). */
    private fun blade(main: MainActivity, index: Int) {
        // The rows share a parent with the phone number layout and index is offset by two:
        // blade(main, 0) clicks child 2 and blade(main, 2) clicks child 4.
        val rows = main.supportFragmentManager.findFragmentByTag("SETTINGS")!!.requireView()
            .findViewById<View>(R.id.settings_phone_number_layout).parent as ViewGroup
        rows.getChildAt(index + 2).performClick()
        // Runs the navigation that the click queued.
        host.idle()
    }

    @Test
    fun theSettingsTabOpensItsLinksAndMyAccountAndTheCallerIdSwitchTurnsItOnTheAccount() {
        PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", "12065550100")
        PreferenceUtils.putString("PREF_SIT", "sit-1")
        startFlowDone()
        var refreshed = false
        RefreshAccountStateUseCase(MainApplication.getFeaturesRepository()).refreshAsync { refreshed = true }
        awaitMain { refreshed }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 2 is the settings tab; idle runs the fragment change before its views are looked up.
        main.findViewById<TabLayout>(R.id.main_tab_bar).getTabAt(2)!!.select()
        host.idle()
        main.findViewById<View>(R.id.about_support_button).performClick()
        // The support button starts an intent whose data is UriProvider's support URL.
        assertEquals(UriProvider().getSupportUrl(), shadowOf(main).nextStartedActivity.dataString)

        blade(main, 0)
        assertEquals(NameIDPage.SettingsPage.MyAccount, main.getTabState().getCurrent())
        val accountPage = main.supportFragmentManager.fragments.filterIsInstance<MyAccountFragment>().single()
        val account = DataBindingUtil.getBinding<FragmentMyAccountBinding>(accountPage.requireView())!!
        // Waits until the plan label reads basic, which needs the account state to reach the page.
        awaitMain { account.fifthLabel.text == main.getString(R.string.my_account_plan_basic) }
        // The billing stand-in refuses the trial, and the user is told.
        account.firstButton.performClick()
        awaitMain { accountPage.childFragmentManager.findFragmentByTag("NAMEID_DIALOG") != null }
        // The refusal is a dialog in the page's child fragment manager, titled with the
        // unknown-error title.
        val refusal = (accountPage.childFragmentManager.findFragmentByTag("NAMEID_DIALOG") as DialogFragment).dialog!!
        assertEquals(main.getString(R.string.unknown_error_title), refusal.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        refusal.dismiss()
        // Back leaves My Account so the settings rows can be clicked again.
        main.onBackPressed()

        blade(main, 2)
        assertEquals(NameIDPage.SettingsPage.CallerIdPrefs, main.getTabState().getCurrent())
        val toggle = main.supportFragmentManager.fragments.filterIsInstance<CallerIdPrefsFragment>().single()
            .requireView().findViewById<NameIDSwitch>(R.id.caller_id_toggle)
        // Caller ID starts off on this account.
        assertFalse(toggle.isChecked)
        toggle.performClick()
        awaitMain { MainApplication.v.value.info.callerIdOn }
        toggle.performClick()
        // Switching off must reach both the account state and the switch.
        awaitMain { !MainApplication.v.value.info.callerIdOn && !toggle.isChecked }
    }

    @Test
    fun theDebugScreenShowsAndSwitchesTheMockFlags() {
        // Set before launch, so the debug screen is expected to show it checked.
        MockDataConfig.shouldMockLookupItems = true
        val launch = host.launch(android.content.Intent(host.app, DebugLaunchActivity::class.java))
        // DebugLaunchActivity starts DebugViewActivity, checked here by class name, and finishes.
        // host.next returns that intent and host.launch starts it.
        val debug = host.launch(host.next(launch)!!.also { assertEquals(DebugViewActivity::class.java.name, it.component!!.className) })
        assertTrue(launch.isFinishing)
        val binding = DataBindingUtil.getBinding<FragmentDebugBinding>(
            debug.findViewById<ViewGroup>(R.id.activity_debug_root).getChildAt(0))!!
        assertTrue(binding.thirdFlagCheckBox.isChecked)
        assertFalse(binding.secondFlagCheckBox.isChecked)
        // The second box maps to mockCallLogItemsEnabled and the third to shouldMockLookupItems.
        // Each click writes straight through, as the asserts right after show.
        binding.secondFlagCheckBox.performClick()
        binding.thirdFlagCheckBox.performClick()
        assertTrue(MockDataConfig.mockCallLogItemsEnabled)
        assertFalse(MockDataConfig.shouldMockLookupItems)
    }
}
