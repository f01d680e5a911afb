/*
 * Scam Block info page, which OnboardingViewModel offers in place of the Scam Block page when the
 * feature is already on. On the affirm button it logs, sends an analytics event, records the Scam
 * Block page as seen, and sets the Scam Block action beacon before advancing. The analytics
 * wrapper is a constructor parameter that defaults to the global instance, so a different one can
 * be supplied.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valsaro.services.R
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Showed if Scam Block is already turned on.
 */
class ScamBlockInfoOnboardingFragment(private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()) : OnboardingFragment()
{
    private val logTag = "ScamBlockInfoOnboFrag#"

    private lateinit var onboardingModel : OnboardingModel

    private fun onAffirmClicked(view : View)
    {
        LogUtil.info(logTag, "User clicked through scam block info onboarding.")
        analyticsWrapper.trackEvent("OOBE", "Scam Block Enabled")
        onboardingModel.setScamBlockShown(true)
        // Stores -1, the same value initBeacons seeds, so the action beacon keeps its initial
        // value for this page.
        analyticsWrapper.setBeaconValue("BEACON_207_SCAM_BLOCK_ACTION", -1)
        showNext()
    }

    //region OnboardingFragment
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        val view = inflater.inflate(R.layout.fragment_scam_block_info_onboarding, container, false)

        onboardingModel = OnboardingModelImpl(requireActivity())
        val affirmButton : Button = view.findViewById(R.id.onboarding_affirm_button)
        affirmButton.setOnClickListener(::onAffirmClicked)

        return view
    }
    //endregion OnboardingFragment

    companion object
    {
        @JvmStatic
        fun newInstance() : ScamBlockInfoOnboardingFragment
        {
            return ScamBlockInfoOnboardingFragment()
        }
    }
}
