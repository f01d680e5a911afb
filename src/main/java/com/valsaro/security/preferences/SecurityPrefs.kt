package com.valsaro.security.preferences

import android.content.Context
import android.content.SharedPreferences

import com.valsaro.security.model.AuthenticationType

class SecurityPrefs(context: Context) {

    private val prefsFileName: String = "com.valsaro.security.prefs"
    private val authTypeKey: String = "AUTH_TYPE"
    private val baseUrlKey: String = "BASE_URL"

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(prefsFileName, 0)

    fun saveAuthType(value: AuthenticationType){
        // The value is stored as its toString() form, and apply() writes it to disk
        // asynchronously.
        prefs.edit().putString(authTypeKey, value.toString()).apply()
    }

    /**
     * The sign-in service's base URL when one is set under BASE_URL, else the given default.
     */
    fun getBaseUrl(default: String): String = prefs.getString(baseUrlKey, null) ?: default

}
