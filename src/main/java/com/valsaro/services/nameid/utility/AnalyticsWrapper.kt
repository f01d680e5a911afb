package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.model.activity.CallType
import com.zaltevo.focore.remote_neotron.model.mata.FeatureResponse
import okhttp3.Request
import java.security.MessageDigest

/**
 * The app's analytics: usage events go to [EventManager], numbered beacons (pipe-separated fields)
 * to [AnalyticsSender]. Beacon values are collected here under their names while a flow runs, for
 * the beacon that sends them at its end.
 */
object AnalyticsWrapper {

    private val values = mutableMapOf<String, Any?>()

    @JvmStatic
    fun getInstance(): AnalyticsWrapper = this

    @JvmStatic
    fun getGlobalInstance(): AnalyticsWrapper = this

    //region beacon values
    @JvmStatic
    fun setBeaconValue(key: String, value: Any?) = synchronized(values) { values[key] = value }

    fun putBeaconValue(key: String, value: Any?) = setBeaconValue(key, value)

    fun putEventData(key: String, value: Any?) = setBeaconValue(key, value)

    fun putAttribute(key: String, value: Any?) = setBeaconValue(key, value)

    fun setValue(key: String, value: Any?) = setBeaconValue(key, value)

    /** The value stored under [key], or [defaultValue] when none is. */
    @JvmOverloads
    fun getBeaconValue(key: String, defaultValue: Any? = null): Any? = synchronized(values) { values[key] ?: defaultValue }

    fun getValue(key: String, defaultValue: Any): Any = getBeaconValue(key, defaultValue)!!
    //endregion

    //region events
    private fun event(name: String, vararg params: Pair<String, Any?>) =
        EventManager.logEvent(MainApplication.getAppContext(), name, params.associate { it.first to it.second.toString() })

    @JvmStatic
    fun logEvent(screen: String, action: String) = event(action, "screen" to screen)

    @JvmStatic
    fun trackEvent(screen: String, action: String) = logEvent(screen, action)

    @JvmStatic
    fun trackAction(screen: String, action: String) = logEvent(screen, action)

    @JvmStatic
    fun trackUserAction(screen: String, action: String) = logEvent(screen, action)

    /** A permission asked for, with its state then (granted, denied, denied for good). */
    @JvmStatic
    fun logPermissionRequest(requestCode: Int, state: Int) = event("permission_request", "request" to requestCode, "state" to state)

    @JvmStatic
    fun trackPermissionRequest(requestCode: Int, state: Int) = logPermissionRequest(requestCode, state)

    /** The HTTP status of a server call (null when none came back). */
    fun logApiResult(api: Int, endpoint: Int, statusCode: Int?) =
        event("api_result", "api" to api, "endpoint" to endpoint, "status" to statusCode)

    fun trackPreferenceAdded(context: Context?, action: Int) =
        EventManager.logEvent(context, "preference_added", mapOf("action" to action.toString()))

    fun trackPreferenceChanged(context: Context?, oldAction: Int, newAction: Int) =
        EventManager.logEvent(context, "preference_changed", mapOf("from" to oldAction.toString(), "to" to newAction.toString()))

    fun trackPreferenceRemoved(context: Context?, oldAction: Int) =
        EventManager.logEvent(context, "preference_removed", mapOf("action" to oldAction.toString()))

    /** A category switched on or off; status is the subscription tier, statusCode the server's answer. */
    fun trackCategoryUpdate(bucketId: Int, disableCount: Int, enableCount: Int, status: Int, statusCode: String) =
        event("category_update", "bucketId" to bucketId, "disabled" to disableCount, "enabled" to enableCount,
            "tier" to status, "status" to statusCode)

    /** A number looked up: how it went (resultCode null on a failure without HTTP status) and what came back. */
    fun logLookupEvent(startTimeMillis: Long, originView: Int, viewType: Int, lineType: Int, carrier: Int,
                       location: Int, requestType: Int, resultCode: Int?) =
        event("lookup", "duration" to TimeProvider.getCurrentTime() - startTimeMillis, "origin" to originView,
            "view" to viewType, "lineType" to lineType, "carrier" to carrier, "location" to location,
            "request" to requestType, "result" to resultCode)
    /** A premium action ([approach]: its caller-setting action) tried from [origin] and [tab] while the account can't use it. */
    fun logBeacon(origin: Int, tab: Int, approach: Int, result: Int) =
        event("feature_locked", "origin" to origin, "tab" to tab, "approach" to approach, "result" to result)

    /** Calls to the WSG (the carrier's gateway to the neotron services) and to MAS (account features). */
    @JvmStatic
    fun logWsgCall(sentAt: Long, receivedAt: Long, api: String, method: String, statusCode: Int, message: String?) =
        event("wsg_call", "duration" to receivedAt - sentAt, "api" to api, "method" to method, "status" to statusCode, "message" to message)

    @JvmStatic
    fun logWsgTimeout() = event("wsg_timeout")

    @JvmStatic
    fun logWsgError(statusCode: Int, message: String) = event("wsg_error", "status" to statusCode, "message" to message)

    @JvmStatic
    fun logMasTimeout() = event("mas_timeout")

    @JvmStatic
    fun logMasError(request: Request, response: FeatureResponse?) = event("mas_error", "method" to request.method,
        "path" to request.url.encodedPath, "error" to response?.errors?.firstOrNull()?.systemMessage)
    //endregion

    //region beacons
    private fun beacon(id: Int, vararg fields: Any?) =
        AnalyticsSender.getSender().sendEvent(id, (listOf<Any?>(id, TimeProvider.getCurrentTime()) + fields)
            .joinToString("|") { it?.toString() ?: "" }, true)

    /** Beacon 110: a subscription added (put) or removed, and the server's answer. */
    fun sendBeacon(subscriptionType: String, isAdd: Boolean, result: Int, reasonCode: String?, systemMessage: String?) =
        beacon(110, subscriptionType, if (isAdd) 1 else 0, result, reasonCode, systemMessage)

    /** Beacon 111: scam block added or removed from [location], and how it went. */
    fun fireBeacon111(isAdd: Boolean, success: Boolean, location: String?, systemMessage: String?, reasonCode: String?) =
        beacon(111, if (isAdd) 1 else 0, if (success) 1 else 0, location, systemMessage, reasonCode)

    /** Beacon 115: the account feature service refused a request. */
    fun fireBeacon115(statusCode: Int, systemMessage: String?, reasonCode: String?) =
        beacon(115, statusCode, systemMessage, reasonCode)

    /** Beacon 122: caller ID turned on or off from [location], and how it went. */
    fun fireBeacon122(isAdd: Boolean, success: Boolean, location: String?, systemMessage: String?, reasonCode: String?) =
        beacon(122, if (isAdd) 1 else 0, if (success) 1 else 0, location, systemMessage, reasonCode)

    /** Beacon 208: a report filed. */
    fun logReportEvent(time: Long, number: String, name: String, reportType: Int, activityTime: Long,
                       callDisposition: Int, msisdn: String?, formFactor: Int, reportsCount: Int,
                       fromDetails: Boolean, originalTab: CallType, responseCode: Int, dontAskAgain: Boolean) =
        beacon(208, time, hash(number), name, reportType, activityTime, callDisposition, hash(msisdn), formFactor,
            reportsCount, if (fromDetails) 1 else 0, originalTab.value, responseCode, if (dontAskAgain) 1 else 0)


    /** The answer to a permission request ([requestCode]), and where the permission stands after it. */
    @JvmStatic
    fun trackPermissionResult(requestCode: Int, granted: Boolean) = event("permission_result", "request" to requestCode, "granted" to granted)

    @JvmStatic
    fun trackPermissionStatus(requestCode: Int, status: Int) = event("permission_status", "request" to requestCode, "status" to status)

    /** The account's status as the start flow read it, and whether this build offers the number upsell (1) or not (2). */
    fun trackUserStatus(numberUpsell: Int, customerType: Int, customerStatus: String, pah: Boolean) =
        event("user_status", "numberUpsell" to numberUpsell, "customerType" to customerType, "customerStatus" to customerStatus, "pah" to pah)

    /** Beacon 207: onboarding done, with the values its pages set (BEACON_207_*) since the first page. */
    fun sendOnboardingBeacon() = beacon(207, *listOf("SCAM_BLOCK", "CALLER_ID")
        .flatMap { page -> listOf("SHOWN", "ACTION", "RESULT", "ERROR").map { getBeaconValue("BEACON_207_${page}_$it") } }.toTypedArray())

    /** The VBC switch turned on or off from [source], after the permission dialogs ([action], [state]) it led to. */
    fun logVbcToggle(source: Int, enabled: Boolean, action: Int, state: Int, context: Context?) =
        EventManager.logEvent(context, "vbc_toggle", mapOf("source" to source.toString(), "enabled" to enabled.toString(),
            "action" to action.toString(), "state" to state.toString()))

    /** Beacon 216: the contact and notification permissions; primed before the system settings, fired after. */
    @JvmStatic
    fun sendBeacon216(beacon: Beacon216Object) {
        when (beacon) {
            is Beacon216Object.PrimeBeacon216 -> setBeaconValue("beacon216", beacon)
            is Beacon216Object.PrimeBeacon216FromPermissionManager -> setBeaconValue("beacon216", Beacon216Object.PrimeBeacon216(
                beacon.permissionManager.hasContactPermission(), beacon.permissionManager.areNotificationsEnabled()))
            is Beacon216Object.FireBeacon216 ->
                beacon(216, beacon.hasContactPermission, beacon.hasNotificationPermission, beacon.isFromSettings)
            is Beacon216Object.FireBeacon216FromPermissionManager -> beacon(216, beacon.permissionManager.hasContactPermission(),
                beacon.permissionManager.areNotificationsEnabled(), beacon.isFromSettings)
        }
    }

    @JvmStatic
    fun sendBeacon(beacon: Beacon216Object) = sendBeacon216(beacon)
    //endregion

    /** The SHA-256 of the text in hex, so that numbers never leave the device in the clear. */
    @JvmStatic
    fun hash(text: String?): String? = text?.let {
        MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).joinToString("") { b -> "%02x".format(b) }
    }
}
