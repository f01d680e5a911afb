/*
 * Declares the checks that decide which onboarding pages are built and the setters that record
 * each page as seen. OnboardingViewModel reads the shouldShow checks once when building its list,
 * while pages call the setters as the user moves on.
 */
package com.valsaro.services.nameid.startupflow.onboarding

/**
 * Represents the information necessary to render the Onboarding flow
 */
interface OnboardingModel
{
    fun shouldShowScamBlock() : Boolean
    fun shouldShowScamBlockInfo() : Boolean

    fun shouldShowCallerId() : Boolean
    fun shouldShowCallerIdInfo() : Boolean

    fun shouldShowVbc() : Boolean
    fun shouldShowVbcInfo() : Boolean

    fun shouldShowReporting() : Boolean

    fun shouldShowConfirmation() : Boolean

    fun onComplete()

    fun setScamBlockShown(shown : Boolean)
    fun setCallerIdShown(shown : Boolean)
    fun setVbcShown(shown : Boolean)
    fun setReportingShown(shown : Boolean)
    fun setConfirmationShown(shown : Boolean)
    fun setOnboardingShown(shown : Boolean = true)

    fun isConfirmationShown() : Boolean

    fun initBeacons()
}
