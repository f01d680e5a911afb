/*
 * Interface for recording where caller ID was turned on; onboarding passes "OOBE".
 */
package com.valsaro.services.nameid.startupflow.onboarding

interface CallerIdModel {
    fun setSource(source: String)
}
