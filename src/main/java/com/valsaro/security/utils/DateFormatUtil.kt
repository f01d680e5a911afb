package com.valsaro.security.utils

/**
 * Declares a Kotlin singleton object with no members.
 */
object DateFormatUtil {
}
