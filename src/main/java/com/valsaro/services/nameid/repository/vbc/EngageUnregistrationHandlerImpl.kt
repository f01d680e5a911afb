/*
 * Handles Engage unregistration callbacks by logging them and writing the outcome through
 * VbcStatePersistence. A success and a NOT_REGISTERED failure both record actual state 0 and no
 * error. Every other failure sets only the registration error flag, the same flag the registration
 * handler uses.
 */
package com.valsaro.services.nameid.repository.vbc

import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Implementation of EngageUnregistrationHandler
 */
class EngageUnregistrationHandlerImpl(
    private val vbcStatePersistence: VbcStatePersistence = VbcStatePersistence()
) : EngageUnregistrationHandler {
    private val logTag = "EngageUnregistrationHandlerImpl#"

    override fun onUnregistrationFailure(number: String, error: EngageUnregistrationError) {
        LogUtil.warn(logTag, "Engage unregistration failed! ${error.name}")

        when (error) {
            // Being already unregistered meets the goal of the request, so it is treated like a
            // success rather than an error.
            EngageUnregistrationError.NOT_REGISTERED -> {
                // 0: not registered
                vbcStatePersistence.setActualState(0)
                vbcStatePersistence.setRegistrationError(false)
            }
            else -> vbcStatePersistence.setRegistrationError(true)
        }
    }

    override fun onUnregistrationSuccess(number: String) {
        LogUtil.debug(logTag, "Engage unregistered successfully!")

        // 0: not registered
        vbcStatePersistence.setActualState(0)
        vbcStatePersistence.setRegistrationError(false)
    }
}
