package com.valsaro.services.nameid.utility

import com.valsaro.services.nameid.model.Caller
import retrofit2.HttpException

/**
 * Wrapper class for handling analytics logging for the data requests.
 */
class LookupAnalytics(
    private val originView: Int,
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()
) {


    /**
     * Line type code: -1 without a caller, 0 for mobile, 1 for landline, 2 otherwise.
     */
    private fun resolveLineType(caller: Caller?): Int {
        if (caller == null) return -1

        if (!caller.lineType.isNullOrBlank()) {
            // The match ignores case, so "Mobile" and "MOBILE" both give 0.
            return if (caller.lineType.equals("mobile", true)) {
                0
            } else if (caller.lineType.equals("landline", true)) {
                1
            } else {
                2
            }
        }

        // A null or blank line type gives 2, the same as an unrecognized one.
        return 2
    }

    /**
     * Carrier code: -1 without a caller, 1 if a carrier name is present, 0 otherwise.
     */
    private fun resolveCarrierCode(caller: Caller?): Int {
        if (caller == null) return -1

        if (!caller.carrierName.isNullOrBlank()) {
            return 1
        }

        return 0
    }

    /**
     * Location code: 0 without a caller, 3 if the number's location text contains a comma,
     * 2 otherwise.
     */
    private fun resolveLocationCode(caller: Caller?): Int {
        if (caller == null) return 0

        // For example, a location of "Seattle, WA" gives 3 and "Seattle" gives 2.
        val location = PhoneNumberHelper.getLocation(caller.e164Number)

        return if (location.contains(',')) 3 else 2
    }


    fun logError(e: Throwable, startTimeMillis: Long, requestType: Int, viewType: Int) {
        // Use the HTTP status code when the throwable is an HttpException
        val resultCode = if (e is HttpException) {
            // Any other throwable passes null as the result code.
            e.code()
        } else {
            null
        }

        // Error events report line type -1 with carrier and location 0, while cancelled events
        // report carrier -1.
        analyticsWrapper.logLookupEvent(
            startTimeMillis,
            originView,
            viewType,
            -1,
            0,
            0,
            requestType,
            resultCode
        )
    }

    /**
     * A null caller is still logged as a success, with line type -1, carrier -1 and location 0.
     */
    fun logLookup(caller: Caller?, startTimeMillis: Long, requestType: Int, viewType: Int) {
        val lineType = resolveLineType(caller)
        val carrierCode = resolveCarrierCode(caller)
        val locationCode = resolveLocationCode(caller)

        // The result code is always 200 here, whatever response produced the caller.
        analyticsWrapper.logLookupEvent(
            startTimeMillis,
            originView,
            viewType,
            lineType,
            carrierCode,
            locationCode,
            requestType,
            200
        )
    }


    fun logCancelled(startTimeMillis: Long, requestType: Int, viewType: Int) {
        // The result code -1 separates cancellations from HTTP codes and from the null code used
        // for errors.
        analyticsWrapper.logLookupEvent(
            startTimeMillis,
            originView,
            viewType,
            -1,
            -1,
            0,
            requestType,
            -1
        )
    }
}
