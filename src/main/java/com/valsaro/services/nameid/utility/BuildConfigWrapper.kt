/*
 * Exposes fixed app identity and version constants plus the last stored version code, and is open
 * for subclassing.
 */
package com.valsaro.services.nameid.utility

/** Wraps the build configuration values of the app. */
open class BuildConfigWrapper {
    val appPackage: String = "com.example.scamshield"

    val buildType: String = "unsignedRelease"

    val flavor: String = "metro"

    val versionCode: Int = 3450

    val versionName: String = "4.5.2.3450"

    /**
     * Returns -1 when no version code has been stored under this key.
     */
    fun getLastVersionCode(): Int {
        return PreferenceUtils.getInt("PREF_LAST_APP_VERSION_CODE", -1)
    }
}
