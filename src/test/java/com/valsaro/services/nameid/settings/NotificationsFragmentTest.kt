/*
 * Hosts NotificationsFragment in a plain AppCompatActivity and checks that it reports call
 * notifications as on. It also checks that its settings button starts the system screen for app
 * notification settings.
 */
package com.valsaro.services.nameid.settings

import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valsaro.services.R
import com.valsaro.services.nameid.settings.Notifications.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {
    @Test
    fun showsWhetherCallsNotifyAndLeadsToTheSystemSettings() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NotificationsFragment()
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("Call notifications are on.", fragment.requireView().findViewById<TextView>(R.id.notifications_state).text)
        fragment.requireView().findViewById<TextView>(R.id.notifications_settings_button).performClick()
        // Takes the most recent intent started through the application, which the button must have
        // sent.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
    }
}
