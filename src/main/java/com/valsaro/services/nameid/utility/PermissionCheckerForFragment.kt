/*
 * Checks and requests one runtime permission on behalf of a fragment. status folds isGranted, a
 * stored user-denied flag and shouldShowRationale into one of three codes. requestPermission logs
 * that code through AnalyticsWrapper before the fragment asks for the permission. Contacts are
 * special: access counts only when both read and write are granted, and a successful check stores
 * a flag. Each check calls requireContext, so the fragment must be attached.
 */
package com.valsaro.services.nameid.utility

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionCheckerForFragment(
    private val fragment: Fragment,
    val permission: String,
    private val requestCode: Int,
    val readWrite: Boolean = false // not used for phone
) {

    companion object {
        private const val TAG: String = "PermissionCheckerFrag#"

        private const val STATUS_NONE = 0
        private const val STATUS_REQUEST = 1
        private const val STATUS_DENIED = -1

        /**
         * The combined contacts request always uses this code, whatever requestCode the instance
         * was given.
         */
        private val CONTACTS_REQUEST_CODE = 2
    }

    // Use for contacts only
    private fun contactsStatusFor(fragment: Fragment): Int {
        // Builds a separate READ_CONTACTS checker, so the logged status describes contacts even
        // when this instance holds another permission.
        return PermissionCheckerForFragment(
            fragment,
            Manifest.permission.READ_CONTACTS,
            CONTACTS_REQUEST_CODE
        ).status
    }

    val status: Int
        get() {
            var statusDeniedCheck = false
            if (!shouldShowRationale() && hasUserDenied) {
                statusDeniedCheck = true
            }
            // Granted wins: a stored denial is ignored once the permission is held. Denied applies
            // only when the user has a stored denial and no rationale would show.
            return when {
                isGranted -> STATUS_REQUEST
                statusDeniedCheck -> STATUS_DENIED
                else -> STATUS_NONE
            }
        }

    val areContactsGranted: Boolean
        @OptIn(ExperimentalStdlibApi::class)
        get() {
            val allowedToReadContacts =
                ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.READ_CONTACTS
                )
                    .isSuccess()
            val allowedToWriteContacts =
                ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.WRITE_CONTACTS
                )
                    .isSuccess()
            // Both must be granted, so read access alone yields false.
            val allowedToManageContacts = allowedToReadContacts && allowedToWriteContacts

            if (allowedToManageContacts) {
                // Reading this property stores that contacts were once allowed, and nothing here
                // sets the flag back to false.
                PreferenceUtils.putBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", true)
            }
            return allowedToManageContacts
        }

    val isGranted: Boolean
        get() {
            // Either contacts permission is answered by the combined read-and-write check.
            return if (permission == Manifest.permission.READ_CONTACTS ||
                permission == Manifest.permission.WRITE_CONTACTS
            ) {
                // Special cases
                areContactsGranted
            } else {
                ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            }
        }

    val hasUserDenied: Boolean
        get() = when (permission) {
            // Only phone state and READ_CONTACTS keep denial flags. Any other permission never
            // counts as denied, so its status is never STATUS_DENIED.
            Manifest.permission.READ_PHONE_STATE -> PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_PHONE_STATE", false)
            Manifest.permission.READ_CONTACTS -> PreferenceUtils.getBoolean(
                "PREF_USER_HAS_DENIED_CONTACTS",
                false
            )
            else -> false
        }

    val isRationaleBlocked: Boolean
        get() {
            // False only when the user has a stored denial and no rationale would be shown.
            return shouldShowRationale() || !hasUserDenied
        }

    fun requestContactsPermissions() {
        LogUtil.info(TAG, "asking for permissions")
        AnalyticsWrapper.logPermissionRequest(
            CONTACTS_REQUEST_CODE,
            contactsStatusFor(fragment)
        )
        fragment.requestPermissions(
            arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
            ), CONTACTS_REQUEST_CODE
        )
    }

    fun requestPermission() {
        // Takes the combined contacts path only when readWrite is true and the permission is a
        // contacts one. Otherwise the single permission is requested under its own requestCode.
        if (readWrite &&
            (permission == Manifest.permission.READ_CONTACTS ||
                    permission == Manifest.permission.WRITE_CONTACTS)
        ) {
            requestContactsPermissions()
        } else {
            LogUtil.info("PermissionsHandling#$permission", "asking for permissions")
            AnalyticsWrapper.logPermissionRequest(requestCode, status)
            fragment.requestPermissions(arrayOf(permission), requestCode)
        }
    }

    val isLegacyPermissionCheck: Boolean
        get() {
            return when (permission) {
                // Phone state counts as legacy only up to API 27 (O_MR1), and contacts always do.
                Manifest.permission.READ_PHONE_STATE -> Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                Manifest.permission.READ_CONTACTS -> true
                else -> false
            }
        }

    /**
     * Non-legacy cases return false, so above API 27 phone state never reports a rationale.
     */
    fun shouldShowRationale() = when (permission) {
        Manifest.permission.READ_PHONE_STATE -> isLegacyPermissionCheck && fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)

        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS ->
            isLegacyPermissionCheck && (
                    fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) ||
                            fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                    )

        else -> false
    }
}
