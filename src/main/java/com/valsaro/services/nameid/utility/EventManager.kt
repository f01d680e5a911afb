package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.UserPreference
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallType

/**
 * The app's usage events (screen taps, subscription steps) for the analytics service. No
 * analytics service is built into this app, so each event is written to the app's log, a plain
 * stand-in for that service.
 */
object EventManager {

    private const val TAG = "EventManager#"

    @JvmStatic
    @JvmOverloads
    fun logEvent(context: Context?, name: String, params: Map<String, String> = emptyMap()) {
        LogUtil.info(TAG, if (params.isEmpty()) name else "$name $params")
    }

    @JvmStatic
    fun sendEvent(context: Context?, name: String) = logEvent(context, name)

    /** A call of the call log that the app took in. */
    @JvmStatic
    fun sendActivity(context: Context?, item: ActivityItem) =
        logEvent(context, "activity", mapOf("type" to CallType.fromValue(item.type).name, "bucketId" to item.bucketId.toString()))

    /** A number put on, moved between or taken off the user's lists. */
    @JvmStatic
    fun onPreferenceChanged(preference: UserPreference) =
        logEvent(MainApplication.getAppContext(), "preference_changed",
            mapOf("action" to CallerSetting.Action.fromValue(preference.action).name, "pending" to preference.isPending.toString()))
}
