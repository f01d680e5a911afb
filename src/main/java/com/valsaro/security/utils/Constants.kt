/*
 * Declares a Kotlin singleton object with no members.
 */
package com.valsaro.security.utils

object Constants {
}
