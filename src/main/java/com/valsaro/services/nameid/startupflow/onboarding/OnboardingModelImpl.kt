/*
 * Decides which onboarding pages apply by combining persisted "shown" flags in PreferenceUtils
 * with live state from SubscriptionHelper and VbcRepository, and writes those flags back as pages
 * are passed. Paired checks such as shouldShowScamBlock and shouldShowScamBlockInfo differ only in
 * the feature state, so for an unseen feature at most one of each pair is true. Each page fragment
 * builds its own instance, and instances share state only through the preference keys, so a flag
 * set by one is seen by all. initBeacons seeds analytics beacon values, and onComplete sends the
 * onboarding beacon.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.app.Activity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.VbcRepository
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionChecker
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SubscriptionHelper

/**
 * Actual retrieves information from the device.
 */
class OnboardingModelImpl(activity: Activity?,
                          private val subHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance(),
                          private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance(),
                          private val vbcRepository: VbcRepository = VbcRepositoryImpl()) : OnboardingModel
{
    private val tag = "OnboardingModelImpl#"
    // Only whether an activity was given is kept, so a retained model doesn't hold a destroyed one.
    private val hasActivity = activity != null

    init
    {
        MainApplication.getAppContext()
        PermissionChecker(activity, "android.permission.READ_CONTACTS", 2)
    }

    //region OnboardingModel
    override fun shouldShowScamBlockInfo() : Boolean
    {
        return !isScamBlockShown() && subHelper.isScamBlockOn()
    }

    override fun shouldShowScamBlock() : Boolean
    {
        return !isScamBlockShown() && !subHelper.isScamBlockOn()
    }

    override fun shouldShowCallerId() : Boolean
    {
        // Needs the page unseen, Caller ID off on the account, and changeable on it. When Caller
        // ID is on, shouldShowCallerIdInfo applies instead. When it is off but not updatable,
        // neither page appears.
        return !isCallerIdShown() && !subHelper.isCallerIdOnForAccount() && subHelper.isCallerIdUpdatableOnAccount()
    }

    override fun shouldShowVbc() : Boolean
    {
        // Both VBC checks require an activity at construction, so a null activity offers neither
        // page. They read the current registration value: false gives this page, true gives the
        // info page.
        return !isVbcShown() && hasActivity && !vbcRepository.getRegistrationState().value
    }

    override fun shouldShowVbcInfo() : Boolean
    {
        return !isVbcShown() && hasActivity && vbcRepository.getRegistrationState().value
    }

    override fun shouldShowCallerIdInfo() : Boolean
    {
        return !isCallerIdShown() && subHelper.isCallerIdOnForAccount()
    }

    override fun shouldShowReporting() : Boolean
    {
        return !isReportingShown()
    }

    override fun shouldShowConfirmation() : Boolean
    {
        return !isConfirmationShown()
    }

    override fun onComplete()
    {
        LogUtil.debug(tag, "Onbo complete, sending beacon B207")
        analyticsWrapper.sendOnboardingBeacon()
    }

    override fun setScamBlockShown(shown : Boolean)
    {
        PreferenceUtils.setBoolean("PREF_SHOWN_ONBO_SCAM", shown)
    }

    override fun setCallerIdShown(shown : Boolean)
    {
        PreferenceUtils.setBoolean("PREF_SHOWN_ONBO_CID", shown)
    }

    override fun setVbcShown(shown: Boolean)
    {
        PreferenceUtils.setBoolean("PREF_SHOWN_ONBO_VBC", shown)
    }

    override fun setReportingShown(shown : Boolean)
    {
        PreferenceUtils.setBoolean("PREF_SHOWN_ONBO_REPORT", shown)
    }

    override fun setConfirmationShown(shown : Boolean)
    {
        PreferenceUtils.setBoolean("PREF_SHOWN_ONBO_CONFIRM", shown)
    }

    // Uses a key separate from the per-page flags. OnboardingViewModel sets it once, when the
    // whole flow completes.
    override fun setOnboardingShown(shown : Boolean)
    {
        PreferenceUtils.setBoolean("pref_shown_onboarding_features", shown)
    }

    override fun isConfirmationShown() : Boolean
    {
        return PreferenceUtils.getBoolean("PREF_SHOWN_ONBO_CONFIRM", false)
    }

    fun isCallerIdShown() : Boolean
    {
        return PreferenceUtils.getBoolean("PREF_SHOWN_ONBO_CID", false)
    }

    fun isReportingShown() : Boolean
    {
        return PreferenceUtils.getBoolean("PREF_SHOWN_ONBO_REPORT", false)
    }

    fun isScamBlockShown() : Boolean
    {
        return PreferenceUtils.getBoolean("PREF_SHOWN_ONBO_SCAM", false)
    }

    fun isVbcShown() : Boolean
    {
        return PreferenceUtils.getBoolean("PREF_SHOWN_ONBO_VBC", false)
    }

    // Records whether the Scam Block and Caller ID pages will be offered as 1 or 0, and sets
    // action and result to -1 for page handlers to overwrite later. It must run before those
    // handlers, as it does through OnboardingViewModel.initialize in OnboardingActivity.onCreate.
    override fun initBeacons()
    {
        LogUtil.debug(tag, "Initializing onboarding beacons for B207")

        analyticsWrapper.setBeaconValue("BEACON_207_SCAM_BLOCK_SHOWN", if (shouldShowScamBlock()) 1 else 0)
        analyticsWrapper.setBeaconValue("BEACON_207_SCAM_BLOCK_ACTION", -1)
        analyticsWrapper.setBeaconValue("BEACON_207_SCAM_BLOCK_RESULT", -1)
        analyticsWrapper.setBeaconValue("BEACON_207_SCAM_BLOCK_ERROR", "NONE")

        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_SHOWN", if (shouldShowCallerId()) 1 else 0)
        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_ACTION", -1)
        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_RESULT", -1)
        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_ERROR", "")
    }
    //endregion OnboardingModel
}
