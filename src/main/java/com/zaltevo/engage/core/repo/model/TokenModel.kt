/*
 * Holds one token record and turns it into the JSON object uploaded for each number. permissions
 * stays private and leaves only as a JSON array.
 */
package com.zaltevo.engage.core.repo.model

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** This device's push token and state, as the server keeps it for each registered number. */
class TokenModel(
    val token: String,
    val tokenType: String,
    val hasPermissions: Boolean,
    val enabled: Boolean,
    val sdkVersion: String,
    val osVersion: String,
    private val permissions: List<String>,
    val deviceIdentifier: String,
    val platformIdentifier: String?,
) {
    fun permissionDetails() = JSONArray(permissions)

    /**
     * packageName is read from context on each call, not stored. A null platformIdentifier removes
     * the key through JSONObject.put, so it is left out.
     */
    fun toJson(context: Context): JSONObject = JSONObject()
        .put("token", token)
        .put("tokenType", tokenType)
        .put("hasPermissions", hasPermissions)
        .put("enabled", enabled)
        .put("sdkVersion", sdkVersion)
        .put("osVersion", osVersion)
        .put("permissionDetails", permissionDetails())
        .put("deviceIdentifier", deviceIdentifier)
        .put("platformIdentifier", platformIdentifier)
        .put("packageName", context.packageName)
}
