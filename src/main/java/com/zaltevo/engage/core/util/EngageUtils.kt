package com.zaltevo.engage.core.util

import android.content.Context
import android.content.SharedPreferences
import com.zaltevo.engage.core.repo.DeviceRepository

/**
 * The SDK's preferences, kept in the "cyd_storage" file under "cyd_storage_" keys, the file and
 * key form the database upgrade reads the old api key from.
 *
 * The repository interface names its getters and setters apart; each stored value is written by
 * one of them and read by the other, as its callers pair them:
 * api key: setApiKey / isRegistered; platform identifier (given at verification or number
 * change): setCarrier, setInstallId / getInstallId; push token: setSessionToken /
 * getSessionToken, getAdvertisingId; device id: setDeviceId / getDeviceId; last uploaded token
 * record: setTokenRecord / getTokenRecord.
 */
object EngageUtils : DeviceRepository {

    const val SDK_VERSION = "1.0"

    private const val PREFIX = "cyd_storage_"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("cyd_storage", Context.MODE_PRIVATE)

    private fun get(context: Context, key: String): String? = prefs(context).getString(PREFIX + key, null)

    private fun put(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(PREFIX + key, value).apply()

    override fun getAdvertisingId(context: Context?): String? = context?.let { getSessionToken(it) }

    override fun setApiKey(context: Context, apiKey: String?) = put(context, "apiKey", apiKey)

    override fun getTokenRecord(context: Context): String = get(context, "tokenRecord") ?: ""

    override fun setEnabled(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(PREFIX + "enabled", enabled).apply()

    override fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(PREFIX + "enabled", true)

    override fun getInstallId(context: Context): String? = get(context, "platformIdentifier")

    override fun setInstallId(context: Context, installId: String) = put(context, "platformIdentifier", installId)

    override fun getDeviceId(context: Context): String? = get(context, "deviceId")

    override fun isRegistered(context: Context): Boolean = !get(context, "apiKey").isNullOrEmpty()

    override fun getSessionToken(context: Context): String? = get(context, "pushToken")

    override fun setSessionToken(context: Context, sessionToken: String) = put(context, "pushToken", sessionToken)

    override fun setDeviceId(context: Context, deviceId: String) = put(context, "deviceId", deviceId)

    override fun setCarrier(context: Context, carrier: String) = put(context, "platformIdentifier", carrier)

    override fun clear(context: Context) = prefs(context).edit().clear().apply()

    override fun getPackageName(context: Context): String = context.packageName

    override fun setTokenRecord(context: Context, record: String) = put(context, "tokenRecord", record)

    override fun setDebug(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(PREFIX + "debug", value).apply()
}
