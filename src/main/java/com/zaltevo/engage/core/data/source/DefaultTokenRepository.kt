package com.zaltevo.engage.core.data.source

import android.content.Context
import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.SettingsRepository
import com.zaltevo.engage.core.repo.model.TokenModel
import org.json.JSONArray
import org.json.JSONObject

class DefaultTokenRepository(
    private val prefs: DeviceRepository, private val db: ContentDataSource
) : SettingsRepository {

    override fun getToken(context: Context): String? = prefs.getAdvertisingId(context)

    override fun getUserId(context: Context): String? = prefs.getInstallId(context)

    override fun setToken(context: Context, token: String) = prefs.setSessionToken(context, token)

    override fun isFirstRun(context: Context): Boolean = db.getRecords().isEmpty()

    override fun isOptedOut(context: Context): Boolean = prefs.isEnabled(context)

    override fun setOptedOut(context: Context, status: Boolean) {
        prefs.setEnabled(context, status)
    }

    override fun hasRecord(context: Context, tokenModel: TokenModel): Boolean {
        // With no stored JSON there is nothing to compare, so the record counts as new or changed
        // and true is returned.
        var oldValues = prefs.getTokenRecord(context).ifEmpty { null }?.let { JSONObject(it) }
            ?: return true

        // getBoolean, getString and getJSONArray throw JSONException when a key is missing. Only
        // token, tokenType and platformIdentifier fall back to defaults.
        return !(tokenModel.token == oldValues.optString("token", "") && tokenModel.hasPermissions == oldValues.getBoolean(
            "hasPermissions"
        ) && tokenModel.enabled == oldValues.getBoolean("enabled") && tokenModel.sdkVersion == oldValues.getString(
            "sdkVersion"
        ) && tokenModel.tokenType == oldValues.optString(
            "tokenType", ""
        ) && tokenModel.osVersion == oldValues.getString("osVersion") && sameItems(
            tokenModel.permissionDetails(),
            oldValues.getJSONArray("permissionDetails")
        ) && tokenModel.deviceIdentifier == oldValues.getString(
            "deviceIdentifier"
        ) && tokenModel.platformIdentifier == oldValues.optString(
            "platformIdentifier",
            null
        ))
    }

    override fun saveRecord(context: Context, tokenModel: TokenModel) {
        // Stores the whole model as one JSON string, the format hasRecord parses back.
        prefs.setTokenRecord(context, tokenModel.toJson(context).toString())
    }

    // Equal when each array holds every string of the other, in any order
    private fun sameItems(current: JSONArray, stored: JSONArray): Boolean {
        val currentItems = current.toStringList()
        val storedItems = stored.toStringList()
        // Element counts are ignored: ["a","a","b"] matches ["a","b"].
        return currentItems.containsAll(storedItems) && storedItems.containsAll(currentItems)
    }

    private fun JSONArray.toStringList(): List<String> = List(length()) { getString(it) }
}
