package com.valsaro.services.nameid.utility

import android.content.Context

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
}
