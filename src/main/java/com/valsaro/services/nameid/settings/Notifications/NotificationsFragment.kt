/*
 * Shows whether the app may post notifications and offers a button to the system's notification
 * settings for this package. The state is read again in every onResume, so coming back from the
 * system page shows any change made there.
 */
package com.valsaro.services.nameid.settings.Notifications

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.valsaro.services.R

/**
 * The notifications page: whether the app may notify of calls, and the way to the system's
 * notification settings of the app, where that is changed.
 */
class NotificationsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        view.findViewById<View>(R.id.notifications_settings_button).setOnClickListener {
            // EXTRA_APP_PACKAGE names this app, so the system opens this app's own notification
            // page.
            startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName))
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reflects the app-wide notification switch, read fresh each time the page resumes.
        val enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        view?.findViewById<TextView>(R.id.notifications_state)?.setText(
            if (enabled) R.string.notifications_on else R.string.notifications_off)
    }
}
