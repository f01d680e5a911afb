/*
 * Receives Engage number-change callbacks, logs each outcome and stores it as a persisted error
 * flag through VbcStatePersistence: failure sets the flag and success clears it.
 */
package com.valsaro.services.nameid.repository.vbc

import com.zaltevo.engage.core.challenge.EngageNumberChangeError
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Implementation of EngageNumberChangeHandler
 */
class EngageNumberChangeHandlerImpl(
    private val vbcStatePersistence: VbcStatePersistence = VbcStatePersistence()
) : EngageNumberChangeHandler {
    private val logTag = "EngageNumberChangeHandlerImpl#"

    override fun onNumberChangeFailure(error: EngageNumberChangeError) {
        LogUtil.warn(logTag, "Number change failed! ${error.name}")

        // The flag stays true until a later success clears it.
        vbcStatePersistence.setNumberChangeError(true)
    }

    override fun onNumberChangeSuccess() {
        LogUtil.debug(logTag, "Number changed successfully!")

        vbcStatePersistence.setNumberChangeError(false)
    }
}
