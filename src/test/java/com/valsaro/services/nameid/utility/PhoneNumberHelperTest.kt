/*
 * Checks PhoneNumberHelper and StringParsingUtils.parseNumber on numbers written in several ways
 * and on text that is not a phone number. normalizeNumber gives the country code and digits
 * without a plus, and formatNumber gives the same with a plus. Input that is not recognised as a
 * number comes back unchanged, and null comes back as an empty string.
 */
package com.valsaro.services.nameid.utility

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PhoneNumberHelperTest {

    @Test
    fun normalizesEveryWritingOfANumberToE164Digits() {
        for (written in listOf("(206) 342-1234", "206-342-1234", "+1 206 342 1234", "12063421234", "1-206-342-1234")) {
            // The written form is passed as the assertion message, so a failure names the form
            // that broke.
            assertEquals(written, "12063421234", PhoneNumberHelper.normalizeNumber(written))
        }
        assertEquals("442079460958", PhoneNumberHelper.normalizeNumber("+44 20 7946 0958"))
        assertEquals("+12063421234", PhoneNumberHelper.formatNumber("(206) 342-1234"))
        assertEquals("12063421234", StringParsingUtils.parseNumber("+1 (206) 342-1234"))
    }

    @Test
    fun textThatIsNoPhoneNumberIsKeptAsItIs() {
        assertEquals("611", PhoneNumberHelper.normalizeNumber("611"))
        assertEquals("611", PhoneNumberHelper.formatNumber("611"))
        assertEquals("Private", PhoneNumberHelper.getEffectiveNumber("Private"))
        assertEquals("", PhoneNumberHelper.normalizeNumber(null))
        assertFalse(PhoneNumberHelper.isValidNumber("Private"))
        // A leading 1 and eleven digits are not enough on their own: this number is rejected,
        // while 206 342 1234 passes.
        assertFalse(PhoneNumberHelper.isValidNumber("12003421234"))
        assertTrue(PhoneNumberHelper.isValidNumber("+1 206 342 1234"))
        assertEquals("12063421234", PhoneNumberHelper.getEffectiveNumber("+1 206 342 1234"))
        // No location is given for a short code such as 611.
        assertEquals("", PhoneNumberHelper.getLocation("611"))
    }
}
