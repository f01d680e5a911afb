package com.valsaro.services.nameid.utility

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import java.util.Date

/**
 * Helps handle the case where the contacts permission was lost while VBC was enabled,
 * by deciding when to show the 'lost permission' dialog and keeping track of it.
 */
class VbcHelper {

    /**
     * allowedCallback is used when the permission can still be requested in-app. deniedCallbacks
     * is used when the user must go to the settings.
     */
    data class LostPermissionCallbacks(
            val allowedCallback: LostPermissionAllowedCallbacks,
            val deniedCallbacks: LostPermissionDeniedCallbacks
    )

    data class LostPermissionAllowedCallbacks(
            val onGotItClicked: () -> Unit,
            val onCancelClicked: () -> Unit
    )

    data class LostPermissionDeniedCallbacks(
            val onGoToSettingsClicked: () -> Unit,
            val onCancelClicked: () -> Unit
    )
    companion object {
        private val logTag = "VbcHelper#"
        /**
         * Returns true if the contacts table has permission and the contact permission is granted.
         *
         * @param contactsHasPermission whether the contacts table is returning the appropriate
         * columns with no exception
         *
         * @param context context used for the permission check
         */
        fun isPermissionAllowed(contactsHasPermission: Boolean, context: Context): Boolean {
            return contactsHasPermission && PermissionChecker.checkContactsGranted(context)
        }

        private fun incrementPermissionRequestCount() {
            val count = PreferenceUtils.getInt("PREF_VBC_PERMISSION_REQ_COUNT", 0)
            PreferenceUtils.putInt("PREF_VBC_PERMISSION_REQ_COUNT", count + 1)
        }

        /**
         * Determines if we should or should not show the lost permission dialog
         *
         * Returns true if conditions are good to show.
         *      1. The permission is currently missing
         *      2. The contact permission was previously allowed
         *      3. The dialog was requested fewer than 3 times
         *      4. The dialog was never shown, or last shown more than a day ago
         */
        private fun shouldShowDialog(contactsHasPermission: Boolean): Boolean {

            if (contactsHasPermission) {
                return false
            }

            val previouslyAskedForPermission =
                    PreferenceUtils.getBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", false)
            if (!previouslyAskedForPermission) {
                return false
            }

            // Don't show if the permission request count is too high
            val permRequestCount = PreferenceUtils.getInt("PREF_VBC_PERMISSION_REQ_COUNT", 0)
            val desiredMaxPermRequestCount = 3
            // The count only grows through recordLostPermissionDialogShown, so values 0, 1 and 2
            // allow the dialog and the third recorded showing blocks it until
            // resetLostPermissionState runs.
            if (permRequestCount >= desiredMaxPermRequestCount) {
                return false
            }

            val lastShownDate = getLastShownDate()
            val today = Date(System.currentTimeMillis())
            if (lastShownDate != null) {
                val nextDate = Date(lastShownDate.time + DateUtils.MILLIS_PER_DAY.toLong())
                // The wait is measured in milliseconds from the stored timestamp and must be
                // strictly exceeded. For example, if the dialog was last shown at time T, a check
                // at exactly T + DateUtils.DAY still returns false.
                if (!today.after(nextDate)) {
                    return false
                }
            }

            return true
        }

        private fun getLastShownDate(): Date? {
            val lastShownDateVal = PreferenceUtils.getLong("PERF_LAST_SHOWN_VBC_PERM_LOST_DIALOG")
            // A stored 0 means "never shown", which is also what resetLostPermissionState writes,
            // so after a reset the one-day wait is skipped.
            if (lastShownDateVal == 0L) {
                return null
            }
            return Date(lastShownDateVal)
        }

        /**
         * Resets the lastDateShown, the permission request count and the prev VBC enabled pref values
         */
        fun resetLostPermissionState() {
            PreferenceUtils.putLong("PERF_LAST_SHOWN_VBC_PERM_LOST_DIALOG", 0)
            PreferenceUtils.putInt("PREF_VBC_PERMISSION_REQ_COUNT", 0)
            // After a reset, showLostPermissionDialogIfAble returns false until
            // markVbcPreviouslyEnabled is called again. PREF_CONTACT_PERMISSION_PREV_ALLOWED is
            // not cleared here.
            PreferenceUtils.putBoolean("PREF_VBC_PREV_ENABLED", false)
        }

        /**
         * Records the date the dialog was shown and increments the permission request count
         */
        fun recordLostPermissionDialogShown() {
            PreferenceUtils.putLong(
                    "PERF_LAST_SHOWN_VBC_PERM_LOST_DIALOG", Date(System.currentTimeMillis()).time)
            incrementPermissionRequestCount()
        }

        /** The VBC switch shows on only while the number is registered and contacts may be read. */
        @JvmStatic
        fun isVbcEnabled(isRegistered: Boolean, context: Context): Boolean =
            isRegistered && PermissionChecker.checkContactsGranted(context)

        /** Registration was asked for: a later loss of the contact permission is worth a dialog. */
        fun onRegisterRequested() = markVbcPreviouslyEnabled()

        fun onUnregisterRequested() = resetLostPermissionState()

        fun onContactPermissionGranted() =
            PreferenceUtils.putBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", true)

        fun markVbcPreviouslyEnabled() {
            PreferenceUtils.putBoolean("PREF_VBC_PREV_ENABLED", true)
        }

        /**
         * Signals if the lost permission dialog can be shown, based on the
         * contact permission state of the permission manager
         *
         * @param permissionManager instance of the permission manager
         *
         * @return whether we can show the vbc 'lostPermission' dialog
         */
        @JvmStatic
        fun canShowForPermissionManager(permissionManager: PermissionManager): Boolean {
            // A true result here always makes shouldShowDialog return false.
            val canReliableCheckPerms = permissionManager.hasContactPermission()
            return shouldShowDialog(canReliableCheckPerms)
        }

        @JvmStatic
        fun canShowForPermissionChecker(permChecker: PermissionChecker): Boolean {
            // Only a state of 1 counts as having the permission. Any other state is passed on as
            // missing, so the remaining checks decide.
            val canReliableCheckPerms = permChecker.getPermissionState() == 1
            return shouldShowDialog(canReliableCheckPerms)
        }

        /**
         * Use this method to show the lost permission dialog if able
         *
         * @param activity The activity used for the permission denied dialog
         *
         * @param permissionManager instance of the permission manager
         *
         * @param fragmentManager fragmentManager to launch the dialog
         *
         * @param callbacks callbacks for the buttons of the shown dialog
         *
         * @return whether a dialog was shown
         */
        @JvmStatic
        fun showLostPermissionDialogIfAble(
            activity: Activity,
            permissionManager: PermissionManager,
            fragmentManager: FragmentManager,
            callbacks: LostPermissionCallbacks
        ): Boolean {
            // Neither early return writes preferences, so a refused call leaves the count and the
            // last-shown time unchanged.
            if (!canShowForPermissionManager(permissionManager)) {
                LogUtil.debug(logTag, "Not able to show lostPermDialog. Returning")
                return false
            }

            // We only show the dialog to people who we know enabled VBC prior
            if (!PreferenceUtils.getBoolean("PREF_VBC_PREV_ENABLED", false)) {
                LogUtil.debug(logTag, "Cannot show lostPermDialog when vbc was not " +
                        "prev enabled. Returning")
                return false
            }

            // Records the date this dialog was shown.
            recordLostPermissionDialogShown()

            // If we still need to ask for the contact permission, show the 'Got it' dialog
            if (permissionManager.shouldAskContactPermission()) {
                NameIDDialogBuilder
                        .Companion
                        .buildLostPermissionDialog({
                            // Expect a permission update before running the callback
                            PreferenceUtils.putBoolean("PREF_VBC_SHOULD_EXPECT_PERM_UPDATE", true)
                            callbacks.allowedCallback.onGotItClicked()
                        },
                                {
                                    // Cancelling clears the expectation set by the 'Got it' path,
                                    // so no permission update is awaited.
                                    PreferenceUtils.putBoolean("PREF_VBC_SHOULD_EXPECT_PERM_UPDATE", false)
                                    callbacks.allowedCallback.onCancelClicked()
                                }
                        )
                        .show(fragmentManager)
            } else {
                // Otherwise offer to send the user to the settings
                AnalyticsWrapper.sendBeacon(Beacon216Object.
                    PrimeBeacon216FromPermissionManager(permissionManager))
                // The beacon is sent only on this branch, before the denied dialog is shown.
                NameIDDialogBuilder
                        .Companion
                        .buildLostPermissionDeniedDialog(
                                activity, {
                            // This marks the settings trip only. It does not set
                            // PREF_VBC_SHOULD_EXPECT_PERM_UPDATE.
                            PreferenceUtils.putBoolean("PREF_VBC_SENT_USER_TO_SETTINGS", true)
                            callbacks.deniedCallbacks.onGoToSettingsClicked()
                        },
                                {
                                    PreferenceUtils.putBoolean("PREF_VBC_SHOULD_EXPECT_PERM_UPDATE", false)
                                    callbacks.deniedCallbacks.onCancelClicked()
                                }
                        )
                        .show(fragmentManager)
            }
            // True means one of the two dialogs was handed to the fragment manager.
            return true
        }
    }
}
