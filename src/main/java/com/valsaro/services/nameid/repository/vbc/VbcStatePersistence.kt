package com.valsaro.services.nameid.repository.vbc

import com.valsaro.services.nameid.utility.PreferenceUtils

/**
 * Class to encapsulate saving and/or retrieving the state of VBC
 * to/from on device storage.
 */
class VbcStatePersistence(
  private val prefUtils: PreferenceUtils = PreferenceUtils.getGlobalinstance()
) {
    /**
     * Set number registration/change state error
     *
     * @param hasError - true if there was an error, false otherwise
     */
    fun setNumberChangeError(hasError: Boolean) {
        // These keys use different prefixes. Renaming any of them orphans values already stored on
        // devices.
        prefUtils.putBoolean("PREF_VBC_NUM_CHG_ERROR", hasError)
    }

    /**
     * Set number registration error
     *
     * @param hasError - true if there was an error, false otherwise
     */
    fun setRegistrationError(hasError: Boolean) {
        prefUtils.putBoolean("VBC_REG_ERROR", hasError)
    }

    /**
     * Set actual VBC registration state
     *
     * This function accepts only one of the integer states,
     * namely `1` (registered) and `0` (not registered)
     *
     * @param state - current actual VBC registration state
     */
    fun setActualState(state: Int) {
        // No check is made. Any Int is stored, but readers compare only against 1 and 0.
        prefUtils.putInt("VBC_STATE_ACTUAL", state)
    }

    /**
     * Set desired VBC registration state
     *
     * This function accepts only one of the integer states,
     * namely `1` (registered) and `0` (not registered)
     *
     * @param state - desired VBC registration state
     */
    fun setDesiredState(state: Int) {
        prefUtils.putInt("VBC_STATE_DESIRED", state)
    }

    /**
     * Get current actual VBC registration state
     *
     * This function returns the stored integer state,
     * which can be either `1` (registered) or `0` (not registered)
     *
     * @return the actual VBC registration state
     */
    fun getActualState(): Int {
        // Both getters default to 0, so with nothing stored the states read as "not registered"
        // and agree, and reconcileState does nothing.
        return prefUtils.getInt("VBC_STATE_ACTUAL", 0)
    }

    /**
     * Get desired VBC registration state
     *
     * This function returns the stored integer state,
     * which can be either `1` (registered) or `0` (not registered)
     *
     * @return the desired VBC registration state
     */
    fun getDesiredState(): Int {
        return prefUtils.getInt("VBC_STATE_DESIRED", 0)
    }
}
