package com.valsaro.services.nameid.utility

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import java.util.Locale

/**
 * Phone numbers as the app keeps them: E.164 digits without the '+' ("12065550100"). Numbers
 * without a country code are read as US numbers.
 */
object PhoneNumberHelper {

    private const val DEFAULT_REGION = "US"
    private val util: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /** The parsed number, or null when the text is not a possible phone number (short codes, names). */
    private fun parse(number: String?): PhoneNumber? = try {
        if (number.isNullOrBlank()) null
        else util.parse(number, DEFAULT_REGION).takeIf { util.isPossibleNumber(it) }
    } catch (e: NumberParseException) {
        null
    }

    /** E.164 digits without '+'; anything that is not a possible number keeps only its digits. */
    @JvmStatic
    fun normalizeNumber(number: String?): String =
        parse(number)?.let { util.format(it, PhoneNumberFormat.E164).substring(1) }
            ?: number.orEmpty().filter { it.isDigit() }

    /** E.164 with the '+'; anything that is not a possible number is returned as given. */
    @JvmStatic
    fun formatNumber(number: String?): String =
        parse(number)?.let { util.format(it, PhoneNumberFormat.E164) } ?: number.orEmpty()

    @JvmStatic
    fun isValidNumber(number: String?): Boolean = parse(number)?.let { util.isValidNumber(it) } ?: false

    /** The normalized number when it is a valid one, otherwise the text as given. */
    @JvmStatic
    fun getEffectiveNumber(number: String?): String =
        if (isValidNumber(number)) normalizeNumber(number) else number.orEmpty()

    /** The country of a valid number in the device's language, or "" when it is not known. */
    @JvmStatic
    fun getLocation(number: String?): String {
        val region = parse(number)?.takeIf { util.isValidNumber(it) }?.let { util.getRegionCodeForNumber(it) }
        return if (region == null || region == PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY) ""
        else Locale("", region).getDisplayCountry(DeviceInfoUtils.getLocale())
    }
}
