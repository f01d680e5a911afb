package com.zaltevo.engage.core.util

import android.content.Context

/**
 * Brings a number to the international form the server keys registrations by: "+" and 8 to 15
 * digits. Spaces, dashes, dots and brackets are dropped, "00" stands for "+", and a number
 * without either is taken as an MSISDN, which already carries its country code.
 */
object PhoneNumberParser {
    @JvmStatic
    fun parse(number: String, context: Context): String? {
        val plain = number.trim().filterNot { it in " -.()/" }
        val digits = when {
            plain.startsWith("+") -> plain.substring(1)
            plain.startsWith("00") -> plain.substring(2)
            else -> plain
        }
        if (digits.length !in 8..15 || !digits.all { it.isDigit() }) return null
        return "+$digits"
    }
}
