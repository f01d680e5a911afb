/*
 * Checks that NameIDSwitch, inflated from fragment_vbc, changes state through setCheckedSilent
 * without calling its checked-change listener, while a click still calls it.
 */
package com.valsaro.services.nameid.ui

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.valsaro.services.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NameIDSwitchTest {

    @Test
    fun silentChangeSkipsTheListenerThatUserChangesReach() {
        val app = RuntimeEnvironment.getApplication()
        // The application context is wrapped in the app's theme so the layout inflates as it would
        // in the app.
        val switch = LayoutInflater.from(ContextThemeWrapper(app, app.applicationInfo.theme))
            .inflate(R.layout.fragment_vbc, null).findViewById<NameIDSwitch>(R.id.vbc_toggle)
        val heard = mutableListOf<Boolean>()
        switch.setOnCheckedChangeListener { _, checked -> heard += checked }

        switch.setCheckedSilent(true)
        assertTrue(switch.isChecked)
        switch.performClick()

        // Silent true, then the click turns it to false, so the listener heard only the click's
        // false.
        assertEquals(listOf(false), heard)
    }
}
