/*
 * Handles Engage registration callbacks by logging them and writing the results through
 * VbcStatePersistence and preferences. A failure raises only the registration error flag and
 * leaves the actual state as it was. A success records actual state 1, clears the error and turns
 * a pending after-settings marker into the show-enabled flag. Initialization success is only
 * logged.
 */
package com.valsaro.services.nameid.repository.vbc

import com.zaltevo.engage.core.challenge.EngageRegistrationError
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils

/**
 * Implementation of EngageRegistrationHandler
 */
class EngageRegistrationHandlerImpl(
    private val vbcStatePersistence: VbcStatePersistence = VbcStatePersistence(),
    private val preferenceUtils: PreferenceUtils = PreferenceUtils.getGlobalinstance()
) : EngageRegistrationHandler {
    private val logTag = "EngageRegistrationHandlerImpl#"

    override fun onRegistrationFailure(number: String?, error: EngageRegistrationError) {
        LogUtil.warn(logTag, "Engage registration failed! ${error.name}")

        // Because the actual state is left unchanged, the desired and actual states can stay apart
        // until reconcileState in VbcRepositoryImpl sees them.
        vbcStatePersistence.setRegistrationError(true)
    }

    override fun onRegistrationSuccess(userNumber: String) {
        LogUtil.debug(logTag, "Engage registered successfully!")

        // 1: registered
        vbcStatePersistence.setActualState(1)
        vbcStatePersistence.setRegistrationError(false)

        // Set pref flag when registration succeeds
        if (preferenceUtils.getBoolean("PREF_VBC_USER_REG_AFTER_SETTINGS", false)) {
            // Clearing the marker first makes this one-shot, so later successes do not set
            // show-enabled again.
            preferenceUtils.putBoolean("PREF_VBC_USER_REG_AFTER_SETTINGS", false)
            preferenceUtils.putBoolean("PREF_VBC_SHOW_ENABLED", true)
        }
    }

    override fun onInitializationSuccess(number: String?) {
        LogUtil.debug(logTag, "Engage initialized successfully!")
    }
}
