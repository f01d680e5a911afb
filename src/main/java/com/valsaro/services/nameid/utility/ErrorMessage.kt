package com.valsaro.services.nameid.utility

import androidx.annotation.StringRes

/**
 * Contains the various types and properties of error messages.
 */
sealed class ErrorMessage private constructor() {


    /**
     * Message type which allows for customization of the title and body.
     * @property title String ID of the message title
     * @property body String ID of the message body
     */
    class General protected constructor() : ErrorMessage() {

        /**
         * Defaults to 0 until assigned. 0 is never a valid resource ID.
         */
        @StringRes
        var title : Int = 0
        @StringRes
        var body : Int = 0

        /**
         * Equality depends only on title and body, so two General instances with the same IDs are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is General) return false
            if (title != other.title) return false
            return body == other.body
        }

        /**
         * For example, title=1 and body=2 hash to 1*31+2 = 33.
         */
        override fun hashCode(): Int = title.hashCode() * 31 + body.hashCode()

        override fun toString(): String = "General(title=$title, body=$body)"
    }

    /**
     * Message type for errors that are retryable.  Allows configuration of the number of
     * retries allowed [NYI]
     * @param retries number of retries allowed (not used yet)
     */
    class Retryable(
        retries: Int = 1
    ) : ErrorMessage() {



    }


    /**
     * As a data class, CallCare equality covers all four string IDs.
     */
    data class CallCare(
        @StringRes val title: Int,
        @StringRes val bodyStart: Int,
        @StringRes val bodyEnd: Int,
        @StringRes val buttonText: Int
    ) : ErrorMessage()

    /**
     * There is no equals override, so ProcessingError instances compare by identity.
     */
    class ProcessingError() : ErrorMessage()
}
