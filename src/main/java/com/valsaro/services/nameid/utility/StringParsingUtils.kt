package com.valsaro.services.nameid.utility

/**
 * Parsing of values that arrive as free text.
 */
object StringParsingUtils {

    /** The digits of a phone number written with any punctuation ("+1 (206) 555-0100" gives "12065550100"). */
    @JvmStatic
    fun parseNumber(text: String?): String? = text?.filter { it.isDigit() }
}
