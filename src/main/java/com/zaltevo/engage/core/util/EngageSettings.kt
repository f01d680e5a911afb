package com.zaltevo.engage.core.util

/**
 * Process-wide switches of the SDK. Values are read from system properties, so a
 * "log.tag.enable_debug_logs" property turns on the logs marked important.
 */
object EngageSettings {
    @JvmStatic
    val instance: EngageSettings
        get() = this

    val currentTimeEpochMillis: Long
        get() = System.currentTimeMillis()

    fun getBoolean(key: String, default: Boolean): Boolean =
        System.getProperty(key)?.toBoolean() ?: default
}
