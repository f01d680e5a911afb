package com.valsaro.security.main

/**
 * The library's build settings: the service it asks tokens for and how the app names itself.
 */
object BuildConfig {
    const val SERVICE = "nameid"
    const val APP_NAME = "NameID"
    const val VERSION_CODE = "1"
}
