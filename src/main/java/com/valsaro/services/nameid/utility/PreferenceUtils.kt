/*
 * Exposes one SharedPreferences file as static helpers for Java and Kotlin callers, and every
 * getInstance variant returns the same object. Each accessor looks the file up from the
 * application context at call time. Writes go through apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.valsaro.services.nameid.utility

import android.content.Context
import android.content.SharedPreferences
import com.valsaro.services.nameid.MainApplication

/**
 * The app's settings, kept in the application's default SharedPreferences file. The several
 * names of one operation (putBoolean, setBoolean, saveBoolean ...) all reach the same value.
 */
object PreferenceUtils {

    /**
     * Looked up anew on each access. It throws if MainApplication has no context yet, so no call
     * may run before that context is set.
     */
    private val prefs: SharedPreferences
        get() = MainApplication.getAppContext()!!.let {
            // PreferenceManager uses this same name for its default file, so both reach the same
            // values.
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }

    @JvmStatic
    fun getInstance(): PreferenceUtils = this

    @JvmStatic
    fun getGlobalinstance(): PreferenceUtils = this

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    @JvmStatic
    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean = getBoolean(key, defaultValue)

    @JvmStatic
    fun getPrefBoolean(key: String, defaultValue: Boolean): Boolean = getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    @JvmStatic
    fun saveBoolean(key: String, value: Boolean) = putBoolean(key, value)

    @JvmStatic
    fun saveBooleanPreference(key: String, value: Boolean) = putBoolean(key, value)

    /**
     * Writing null through putString removes the key, so a later read gives the default. The elvis
     * covers a null from the platform type.
     */
    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defaultValue: String = ""): String = prefs.getString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /** 0 when nothing is stored under the key. */
    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    @JvmStatic
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
