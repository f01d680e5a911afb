package com.valsaro.services.nameid.utility

import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The device's language and time zone settings.
 */
object DeviceInfoUtils {

    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /** The time zone id, e.g. "America/Los_Angeles". */
    @JvmStatic
    fun getTimezone(): String = TimeZone.getDefault().id

    /** Whether daylight saving time is in force now, "true" or "false". */
    @JvmStatic
    fun getTimezoneDst(): String = TimeZone.getDefault().inDaylightTime(Date()).toString()
}
