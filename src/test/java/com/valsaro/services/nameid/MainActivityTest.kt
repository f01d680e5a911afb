package com.valsaro.services.nameid

import android.os.Looper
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
}
