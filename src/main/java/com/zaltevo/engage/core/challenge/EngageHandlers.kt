/*
 * Declares the outcome enums and callback interfaces for registration, unregistration and number
 * change; @Keep stops code shrinking from removing or renaming them.
 */
package com.zaltevo.engage.core.challenge

import androidx.annotation.Keep

@Keep
enum class EngageRegistrationError { INVALID_NUMBER, INVALID_CODE, RATE_LIMITED, TIMEOUT, INTERNAL_ERROR, UNKNOWN }

@Keep
enum class EngageUnregistrationError { NOT_REGISTERED, TIMEOUT, INTERNAL_ERROR, UNKNOWN }

@Keep
enum class EngageNumberChangeError { NOT_REGISTERED, INVALID_NUMBER, TIMEOUT, INTERNAL_ERROR, UNKNOWN }

/** Learns how a registration goes; every call comes on the main thread. */
@Keep
interface EngageRegistrationHandler {
    /** The challenge was started for number. */
    fun onInitializationSuccess(number: String?)
    fun onRegistrationSuccess(userNumber: String)
    fun onRegistrationFailure(number: String?, error: EngageRegistrationError)
}

@Keep
interface EngageUnregistrationHandler {
    fun onUnregistrationSuccess(number: String)
    /**
     * EngageCoreImpl calls this on the main thread with the number exactly as it was passed in.
     */
    fun onUnregistrationFailure(number: String, error: EngageUnregistrationError)
}

@Keep
interface EngageNumberChangeHandler {
    fun onNumberChangeSuccess()
    /**
     * Carries no numbers, so only the error tells which check failed.
     */
    fun onNumberChangeFailure(error: EngageNumberChangeError)
}
