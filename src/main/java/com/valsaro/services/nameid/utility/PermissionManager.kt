/*
 * Tracks Android runtime permission state for contacts, phone state and storage, and turns
 * permission-request results into state updates, stored flags and callbacks. The state flows and
 * flags live in the companion object, so every PermissionManager instance reads and writes the
 * same values. Call init with an activity first, to seed the contact and phone flows from platform
 * checks. After that, an activity passes each permission result to an instance, which maps the
 * integer request code to a RequestCode and sends it to the handler for that permission. Contact
 * denials are written to preferences so that resolveState can tell DeniedState from DontAskState,
 * and consumePendingRefresh hands out a one-shot flag that each contact state change sets.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.valsaro.services.nameid.utility

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.valsaro.services.nameid.utility.PermissionManager.permission.CONTACT
import com.valsaro.services.nameid.utility.PermissionManager.permission.PHONE_STATE
import com.valsaro.services.nameid.utility.PermissionManager.permission.READ_CONTACT
import com.valsaro.services.nameid.utility.PermissionManager.permission.WRITE_CONTACT
import java.util.Arrays
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Bound to one Activity, which it uses for permission checks and rationale queries; the state it
 * changes belongs to the companion and outlives the instance.
 */
@Suppress("Unused", "HardCodedStringUsageInspection")
class PermissionManager constructor(private val activity: Activity) {

    /**
     * Keys accepted by the lookups below: CONTACT stands for READ_CONTACT and WRITE_CONTACT
     * together and is split into those two before reaching the platform, while the other three are
     * platform permission strings.
     */
    object permission {
        /**
         * Permission to access contacts
         */
        const val CONTACT = "CONTACT_READ_WRITE"

        /**
         * Permission to access explicit contact permission
         */
        const val READ_CONTACT = Manifest.permission.READ_CONTACTS

        /**
         * Permission to update contact
         */
        const val WRITE_CONTACT = Manifest.permission.WRITE_CONTACTS

        /**
         * Permission to access phone state
         */
        const val PHONE_STATE = Manifest.permission.READ_PHONE_STATE
    }

    /**
     * Result object passed in from onRequestPermission call back in order to handle it.
     */
    class PermissionResult(val requestCode: RequestCode, val permissions: Array<out String>, val grantResults: IntArray) {
        /**
         * Compares the arrays by content, because the default equality of a plain class would
         * compare references.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PermissionResult) return false

            if (requestCode != other.requestCode) return false
            if (!permissions.contentEquals(other.permissions)) return false
            return grantResults.contentEquals(other.grantResults)
        }

        /**
         * Uses the same content hashing as equals so equal results hash alike, folding each part
         * in with the usual factor of 31.
         */
        override fun hashCode(): Int {
            var result = requestCode.hashCode()
            result = 31 * result + Arrays.hashCode(permissions)
            result = 31 * result + grantResults.contentHashCode()
            return result
        }

        /**
         * Prints array contents instead of the arrays' identity strings.
         */
        override fun toString(): String {
            return "PermissionResult(requestCode=$requestCode, permissions=${permissions.contentToString()}, grantResults=${grantResults.contentToString()})"
        }
    }

    /**
     * Built by toRequestCode from 1, 2 and 3; any other integer becomes NullRequest holding the
     * raw value, which handleResult logs and drops. NullRequest is a plain class, so two instances
     * compare by identity.
     */
    sealed class RequestCode {
        object StoragePermissionRequest : RequestCode()
        object ContactPermissionRequest : RequestCode()
        object PhoneStatePermissionRequest : RequestCode()
        class NullRequest(val codeFound: Int) : RequestCode()
    }

    /**
     * None means no grant and no stored denial, DeniedState means the platform would show a
     * rationale, and DontAskState means no rationale but a stored contact denial.
     */
    sealed class PermissionState(value: Int) {
        object None : PermissionState(2)
        object GrantedState : PermissionState(1)
        object DeniedState : PermissionState(3)
        object DontAskState : PermissionState(4)
    }

    /**
     * Result assumed for a contact permission until the response provides one.
     */
    val defaultResult = 1

    private val logTag = "PermissionManager#"

    companion object {

        /**
         * Set by setContactState and cleared only by consumePendingRefresh.
         */
        private var pendingRefresh = false

        /**
         * Contact Permission State Flow
         */
        private val _currentContactPermissionState by lazy { MutableStateFlow<PermissionState>(PermissionState.None) }
        /**
         * Read-only view for observers; it stays None until init or a contact result writes a
         * value.
         */
        val currentContactPermissionState: StateFlow<PermissionState> by lazy { _currentContactPermissionState.asStateFlow() }

        /**
         * Phone State Permission State Flow
         */
        private val _currentPhoneStatePermissionState by lazy { MutableStateFlow<PermissionState>(PermissionState.None) }
        private val currentPhoneStatePermissionState by lazy { _currentPhoneStatePermissionState.asStateFlow() }

        /**
         * Storage Permission State Flow
         */
        private val _currentStoragePermissionState by lazy { MutableStateFlow<PermissionState>(PermissionState.None) }
        private val currentStoragePermissionState by lazy { _currentStoragePermissionState.asStateFlow() }

        /**
         * Active permission states list
         */
        private val permissionFlags by lazy { mutableListOf<String>() }

        /**
         * Read-and-clear: after a contact state change the first call returns true and later calls
         * return false until the next change.
         */
        fun consumePendingRefresh(): Boolean {
            val wasPending = pendingRefresh
            if (pendingRefresh) {
                pendingRefresh = false
            }
            return wasPending
        }

        /**
         * Marked JvmStatic so Java can call it on the class; it reads only the stored denial flag
         * and makes no platform check.
         */
        @JvmStatic
        fun hasUserDeniedContacts(): Boolean {
            return isUserDenied(CONTACT)
        }

        /**
         * Updates contact state flow
         */
        private fun setContactState(value: PermissionState) {
            saveContactDenialState(RequestCode.ContactPermissionRequest, value)
            pendingRefresh = notifyIfGranted(value, _currentContactPermissionState.value)
            _currentContactPermissionState.value = value
        }

        /**
         * Calls VbcHelper only on a change from a non-granted state into GrantedState; it returns
         * true either way, so pendingRefresh becomes true after every setContactState call.
         */
        private fun notifyIfGranted(current: PermissionState, old: PermissionState): Boolean {
            if (current != old && old !is PermissionState.GrantedState && current is PermissionState.GrantedState) {
                VbcHelper.onContactPermissionGranted()
            }
            return true
        }

        /**
         * Updates phone state flow
         */
        private fun setPhoneState(value: PermissionState) {
            _currentPhoneStatePermissionState.value = value
        }

        /**
         * Updates storage state flow
         */
        private fun setStorageState(value: PermissionState) {
            _currentStoragePermissionState.value = value
        }

        /**
         * Writes the flows directly instead of through setContactState, so seeding saves no denial
         * flag, calls no VbcHelper and leaves pendingRefresh as it was; the storage flow stays
         * None.
         */
        fun init(activity: Activity) {
            initPermissionStates(activity)
        }

        private fun saveContactDenialState(code: RequestCode, result: PermissionState) {
            if (code == RequestCode.ContactPermissionRequest) {

                val wasGranted = result is PermissionState.GrantedState

                // DeniedState or DontAskState stores true; GrantedState or None stores false.
                val userHasDenied = !wasGranted && (result !is PermissionState.None)
                PreferenceUtils.putBoolean("PREF_USER_HAS_DENIED_CONTACTS", userHasDenied)

                // PREF_CONTACT_PERMISSION_PREV_ALLOWED is only ever written as true in this class,
                // so once set it stays set.
                if (wasGranted && !PreferenceUtils.getBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", false)) {

                    PreferenceUtils.putBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", true)

                }
            }
        }

        /**
         * Initializes permission states by cross-checking current permission state with permission manifest
         */
        private fun initPermissionStates(activity: Activity) {
            _currentContactPermissionState.value = getInitialState(CONTACT, activity)
            _currentPhoneStatePermissionState.value = getInitialState(PHONE_STATE, activity)
        }

        /**
         * Example: if no rationale is due and the stored contact denial flag is true, the result
         * is DontAskState; if that flag is false, the result is None.
         */
        private fun resolveState(key: String, activity: Activity): PermissionState {

            return when {
                shouldShowRationale(key, activity) -> PermissionState.DeniedState
                isUserDenied(key) -> PermissionState.DontAskState
                else -> PermissionState.None
            }
        }

        /**
         * A single-permission key counts as granted on its own platform check; CONTACT needs both
         * read and write granted; unknown keys give None.
         */
        private fun getInitialState(key: String, activity: Activity): PermissionState {

            return when (key) {
                PHONE_STATE -> {
                    if (ContextCompat.checkSelfPermission(activity, key) == PackageManager.PERMISSION_GRANTED) return PermissionState.GrantedState
                    else resolveState(key, activity)
                }
                READ_CONTACT -> {
                    if (ContextCompat.checkSelfPermission(activity, key) == PackageManager.PERMISSION_GRANTED) return PermissionState.GrantedState
                    else resolveState(key, activity)
                }
                WRITE_CONTACT -> {
                    if (ContextCompat.checkSelfPermission(activity, key) == PackageManager.PERMISSION_GRANTED) return PermissionState.GrantedState
                    else resolveState(key, activity)
                }
                CONTACT -> {
                    val hasContactPermission = hasContactPermissions(activity)
                    val granted = hasContactPermission.toResultCode() == PackageManager.PERMISSION_GRANTED
                    if (granted) {
                        // A side effect of every CONTACT lookup, isGranted included, whenever both
                        // permissions are held.
                        PreferenceUtils.putBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", true)
                        PermissionState.GrantedState
                    } else resolveState(key, activity)
                }
                else -> {
                    LogUtil.info("PermissionManagerCompanion#", "Invalid permission string passed when initializing permission states. Returning None state")
                    PermissionState.None
                }
            }

        }

        /**
         * Holding only one of the two contact permissions counts as not granted.
         */
        private fun hasContactPermissions(activity: Activity): Boolean {
            val read = ContextCompat.checkSelfPermission(activity, READ_CONTACT) == PackageManager.PERMISSION_GRANTED
            val write = ContextCompat.checkSelfPermission(activity, WRITE_CONTACT) == PackageManager.PERMISSION_GRANTED

            return read && write
        }

        /**
         * All three contact keys share a single stored flag, so a denial of either contact
         * permission marks both as denied.
         */
        private fun isUserDenied(key: String): Boolean {
            return when (key) {
                CONTACT, READ_CONTACT, WRITE_CONTACT -> PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_CONTACTS", false)
                PHONE_STATE -> PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_PHONE_STATE", false)
                else -> {
                    LogUtil.info("PermissionManagerCompanion#", "Invalid permission string passed in when checking user denied.")
                    false
                }
            }
        }

        private fun isSupportedPermission(key: String): Boolean {
            return when (key) {
                CONTACT, READ_CONTACT, WRITE_CONTACT -> true
                // Phone-state rationale is only queried on API level 27 and below; on newer levels
                // shouldShowRationale returns false for it.
                PHONE_STATE -> Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                else -> false
            }
        }

        /**
         * For CONTACT a rationale is due if either contact permission would show one; unknown keys
         * fall through to false.
         */
        private fun shouldShowRationale(key: String, activity: Activity): Boolean {
            when (key) {
                CONTACT -> {
                    if (isSupportedPermission(key)) {
                        val containContact = activity.shouldShowRequestPermissionRationale(READ_CONTACT)
                        val containWrite = activity.shouldShowRequestPermissionRationale(WRITE_CONTACT)

                        return containContact || containWrite
                    }
                }
                READ_CONTACT -> {
                    if(isSupportedPermission(key)) return activity.shouldShowRequestPermissionRationale(READ_CONTACT)
                }
                WRITE_CONTACT -> {
                    if(isSupportedPermission(key)) return activity.shouldShowRequestPermissionRationale(WRITE_CONTACT)
                }
                PHONE_STATE -> {
                    if(isSupportedPermission(key)) return activity.shouldShowRequestPermissionRationale(PHONE_STATE)
                }
            }
            return false
        }

    }

    /**
     * permissions and grantResults are parallel arrays, so the same index pairs each contact
     * permission with its result; other permissions are skipped.
     */
    private fun saveContactPermissionStatus(result: PermissionResult) {
        result.permissions.forEachIndexed { index, permission ->
            when (permission) {
                Manifest.permission.READ_CONTACTS -> PreferenceUtils.putBoolean("PREF_PERMISSION_CONTACT_R_STATUS", result.grantResults[index].isSuccess())
                Manifest.permission.WRITE_CONTACTS -> PreferenceUtils.putBoolean("PREF_PERMISSION_CONTACT_W_STATUS", result.grantResults[index].isSuccess())
            }
        }
    }

    /**
     * Passes no callbacks, so flows and preferences update but no caller is notified.
     */
    private fun forwardResult(result: PermissionResult) {
        handleResult(null, null, result)
    }

    private fun handleResult(onApproved: ((RequestCode) -> Unit)?, onDeny: ((RequestCode) -> Unit)?, result: PermissionResult) {

        val requestCode = result.requestCode

        // Codes outside 1 to 3 end here, so the else branch below is never reached with a
        // NullRequest.
        if (requestCode is RequestCode.NullRequest) {
            LogUtil.debug(logTag, "request code found to be null/undefined. Request Code: ${requestCode.codeFound}")
            return
        }

        // An empty grantResults, as the platform delivers when a request is interrupted, changes
        // nothing.
        if (result.grantResults.isNotEmpty()) {
            when (result.requestCode) {
                is RequestCode.StoragePermissionRequest -> {
                    handleStorageResult(onApproved, onDeny, result)
                }
                is RequestCode.ContactPermissionRequest -> {
                    saveContactPermissionStatus(result)
                    handleContactResult(onApproved, onDeny, result)
                }
                is RequestCode.PhoneStatePermissionRequest -> {
                    handlePhoneStateResult(onApproved, onDeny, result)
                }
                else -> {
                    //noop
                }
            }
        }
    }

    private fun handlePhoneStateResult(onApproved: ((RequestCode) -> Unit)?, onDeny: ((RequestCode) -> Unit)?, result: PermissionResult) {

        if (result.grantResults.isNotEmpty()) {

            when {
                // Grant results are 0 for granted and -1 for denied, so a sum of 0 means every
                // entry was granted.
                result.grantResults.sum() == PackageManager.PERMISSION_GRANTED -> {//All granted

                    setPhoneState(PermissionState.GrantedState)
                    onApproved?.invoke(RequestCode.PhoneStatePermissionRequest)
                }
                // A sum of -1 means exactly one entry was denied; the state is resolved from the
                // first permission in the response.
                result.grantResults.sum() == PackageManager.PERMISSION_DENIED -> {

                    if (result.permissions.isNotEmpty()) {

                        setPhoneState(resolveState(result.permissions.first(), activity))
                        onDeny?.invoke(RequestCode.PhoneStatePermissionRequest)

                    } else {
                        LogUtil.warn(logTag, "permission from response were null/empty.")
                    }
                }
            }
        }
    }

    private fun handleContactResult(onApproved: ((RequestCode) -> Unit)?, onDeny: ((RequestCode) -> Unit)?, result: PermissionResult) {

        if (result.grantResults.isEmpty()) return

        // Permissions missing from the response keep defaultResult, so a response with only
        // READ_CONTACT leaves write at 1.
        var read = defaultResult
        var write = defaultResult

        result.permissions.forEachIndexed { index, permission ->

            when (permission) {
                READ_CONTACT -> read = result.grantResults[index]
                WRITE_CONTACT -> write = result.grantResults[index]
            }

        }

        // The outcome depends on isNoneOrSuccess and isZero applied to the two values; the granted
        // branch needs both to pass isZero.
        if (read.isNoneOrSuccess() && write.isNoneOrSuccess()) {
            when {
                read.isZero() && write.isZero() -> {//All granted
                    PreferenceUtils.putBoolean("PREF_USER_HAS_DENIED_CONTACTS", false)
                    PreferenceUtils.putBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", true)
                    setContactState(PermissionState.GrantedState)
                    onApproved?.invoke(RequestCode.ContactPermissionRequest)
                }
                else -> {//At least one was denied
                    // This flag must be written before resolveState runs, so that when no
                    // rationale is due it returns DontAskState instead of None.
                    PreferenceUtils.putBoolean("PREF_USER_HAS_DENIED_CONTACTS", true)
                    setContactState(resolveState(CONTACT, activity))
                    onDeny?.invoke(RequestCode.ContactPermissionRequest)
                }
            }
        } else {
            //Should not get here. Need refactor to handle this scenario.
            LogUtil.warn(logTag, "Read and Write permissions not called at the same times... Refactor needed.")
            // Treated like a denial: the flag is forced true and the state is resolved from a
            // fresh rationale check.
            PreferenceUtils.putBoolean("PREF_USER_HAS_DENIED_CONTACTS", true)
            setContactState(resolveState(CONTACT, activity))
            onDeny?.invoke(RequestCode.ContactPermissionRequest)
        }

    }

    private fun handleStorageResult(onApproved: ((RequestCode) -> Unit)?, onDeny: ((RequestCode) -> Unit)?, result: PermissionResult) {
        if (result.grantResults.isNotEmpty()) {

            when {
                result.grantResults.sum() == PackageManager.PERMISSION_GRANTED -> {//All granted

                    setStorageState(PermissionState.GrantedState)
                    onApproved?.invoke(RequestCode.StoragePermissionRequest)
                }
                // Any denied entry makes the sum negative, so one denial among several grants
                // still counts as denied here.
                result.grantResults.sum() < PackageManager.PERMISSION_GRANTED -> {

                    if (result.permissions.isNotEmpty()) {

                        setStorageState(resolveState(result.permissions.first(), activity))
                        onDeny?.invoke(RequestCode.StoragePermissionRequest)

                    } else {
                        LogUtil.warn(logTag, "permission from response were null/empty.")
                    }
                }
            }
        }
    }

    /**
     * Example: before any request, no rationale and no stored denial give true; after a denial
     * with no rationale, the stored flag gives false.
     */
    private fun shouldAskPermission(key: String): Boolean {
        return shouldShowRationale(key, activity) || !isUserDenied(key)
    }

    private fun checkPermissionState(key: String): PermissionState {
        // CONTACT is folded into one result from both platform checks so the mapping below can
        // treat it like a single permission.
        var permissionCheck = when (key) {
            CONTACT -> {
                val read = ContextCompat.checkSelfPermission(activity, READ_CONTACT)
                val write = ContextCompat.checkSelfPermission(activity, WRITE_CONTACT)
                (read.isSuccess() && write.isSuccess()).toResultCode()
            }
            else -> {
                ContextCompat.checkSelfPermission(activity, key)
            }
        }

        // Unlike setContactState, this only reports a state and never updates the flows or the
        // denial flag.
        return when (key) {
            READ_CONTACT -> {
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) PermissionState.GrantedState else resolveState(key, activity)
            }
            WRITE_CONTACT -> {
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) PermissionState.GrantedState else resolveState(key, activity)
            }
            CONTACT -> {
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) PermissionState.GrantedState else resolveState(key, activity)
            }
            PHONE_STATE -> {
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) PermissionState.GrantedState else resolveState(key, activity)
            }
            else -> {
                LogUtil.info(logTag, "Invalid permission string passed: $key. Returning None state.")
                PermissionState.None
            }
        }
    }

    /**
     * Goes through getInitialState, so a granted CONTACT lookup also writes the previously-allowed
     * flag.
     */
    fun isGranted(permission: String): Boolean {
        val result = getInitialState(permission, activity)

        return result is PermissionState.GrantedState
    }

    fun areNotificationsEnabled(): Boolean {

        val notificationManagerCompat = NotificationManagerCompat.from(activity)

        // From API level 26, notifications also count as off when the channel with id "nameid" has
        // importance NONE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (!manager.areNotificationsEnabled()) {
                false
            } else {
                // A missing channel does not count as a block, so this returns true whenever app
                // notifications are on.
                manager.notificationChannels.firstOrNull { it.id == "nameid" }?.let {
                    it.importance != NotificationManager.IMPORTANCE_NONE
                } ?: true //If no channel exist just ignore the check.
            }

        } else {
            notificationManagerCompat.areNotificationsEnabled()
        }
    }

    /**
     * These integers must match the request codes used when the permissions were requested, or
     * results end up as NullRequest.
     */
    private fun Int.toRequestCode(): RequestCode {
        return when (this) {
            1 -> RequestCode.StoragePermissionRequest
            2 -> RequestCode.ContactPermissionRequest
            3 -> RequestCode.PhoneStatePermissionRequest
            else -> RequestCode.NullRequest(this)
        }
    }

    //public calls start here

    fun shouldAskContactPermission(): Boolean {
        // True while a contact request could still bring up the system prompt or a rationale, per
        // shouldAskPermission.
        return shouldAskPermission(CONTACT)
    }

    /**
     * Returns a fresh state from platform checks without touching the shared contact flow.
     */
    fun checkContactPermission(): PermissionState {
        return checkPermissionState(CONTACT)
    }

    /**
     * Checks that both contact permissions are currently held.
     */
    fun hasContactPermission(): Boolean {
        return isGranted(CONTACT)
    }

    /**
     * Handles permission result when the onRequestPermissionResult switch case call back in an activity for example.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Updates state and preferences only; use handlePermissionsResult when the caller needs
        // approve or deny callbacks.
        forwardResult(PermissionResult(requestCode.toRequestCode(), permissions, grantResults))
    }

    /**
     * Handles the permission result and notifies the given callbacks.
     */
    fun handlePermissionsResult(onApproved: (RequestCode) -> Unit, onDeny: (RequestCode) -> Unit, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Same routing as onRequestPermissionsResult, but onApproved or onDeny runs with the
        // matching RequestCode once the state is updated.
        handleResult(onApproved, onDeny, PermissionResult(requestCode.toRequestCode(), permissions, grantResults))

    }

    /**
     * Dispatches result to be handled.
     */
    fun dispatchResult(onApproved: (RequestCode) -> Unit, onDeny: (RequestCode) -> Unit, result: PermissionResult) {
        // For callers that already built a PermissionResult; it skips toRequestCode and uses the
        // result's requestCode as given.
        handleResult(onApproved, onDeny, result)
    }
}
