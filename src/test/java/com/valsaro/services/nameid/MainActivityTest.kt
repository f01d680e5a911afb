package com.valsaro.services.nameid

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valsaro.services.nameid.manage.Manage
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun pagesStackInTheirTabAndBackLeavesThemThenTheTab() {
        startFlowDone()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val closed = mutableListOf<String>()
        main.openCallerDetails(false, "caller-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NameIDPage.CallerDetailsPage, main.getTabState().getCurrent())
        assertEquals("caller-1", main.getLastClickedUuid(false))
        assertFalse(main.supportFragmentManager.findFragmentByTag("ACTIVITY")!!.isVisible)
        main.setPopupDismisser { closed += "popup" }
        main.onBackPressed()
        assertEquals(NameIDPage.Activity, main.getTabState().getCurrent())
        assertTrue(main.supportFragmentManager.findFragmentByTag("ACTIVITY")!!.isVisible)

        // A page opened in a tab closes through its own dismiss when the user goes to another tab.
        main.openCallerDetails(false, "caller-2")
        shadowOf(Looper.getMainLooper()).idle()
        main.registerDismissableView(object : MainActivity.DismissableView {
            override fun dismiss() { closed += "page"; main.onBackPressed() }
        })
        main.findViewById<TabLayout>(R.id.main_tab_bar).getTabAt(1)!!.select()
        assertEquals(listOf("popup", "page"), closed)
        assertTrue(main.isCurrentTab(MainActivity.Tabs.MANAGE))
        assertEquals(NameIDPage.Manage, main.getTabState().getCurrent())
        assertEquals(main.getString(R.string.tab_manage), main.supportActionBar!!.title)

        // Back from another tab's first page goes to the first tab before it leaves the app.
        main.onBackPressed()
        assertTrue(main.isTabSelected(MainActivity.Tabs.ACTIVITY))
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aDeepLinkOpensItsPageAndOnboardingErrorsShowOneAfterAnother() {
        startFlowDone()
        PreferenceUtils.putBoolean("PREF_SCAM_BLOCK_OOBE_FAILED", true)
        PreferenceUtils.putBoolean("PREF_CALER_ID_OOBE_FAILED", true)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("scamshieldmetro://com.metro.scamshield/view/blocklist"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isTabSelected(MainActivity.Tabs.MANAGE))
        assertEquals(NameIDPage.ManageTab(Manage.PNBTab.Block), main.getTabState().getCurrent())

        for (title in listOf(R.string.oobe_scam_block_error_title, R.string.oobe_caller_id_error_title)) {
            val dialog = (main.supportFragmentManager.findFragmentByTag("NAMEID_DIALOG") as DialogFragment).dialog!!
            assertEquals(main.getString(title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
            dialog.findViewById<Button>(android.R.id.button2).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("NAMEID_DIALOG"))
        assertFalse(PreferenceUtils.getBoolean("PREF_SCAM_BLOCK_OOBE_FAILED", true))
    }
}
