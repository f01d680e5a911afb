/*
 * Shows the VBC onboarding step, which has a single affirm button. onCreateView gets a
 * VbcViewModel scoped to this fragment, logs the current registration status and builds the
 * onboarding model. A click then records analytics, marks the step shown, registers VBC, sends the
 * toggle beacon and moves on to the next step. No dialog sits in between.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.nameid.settings.vbc.VbcViewModel
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Fragment that displays the information about the VBC program.
 */
class VBCInfoOnboardingFragment : OnboardingFragment() {

    lateinit var vbcViewModel: VbcViewModel
    lateinit var onboardingModel: OnboardingModel
    private val logTag = "VBCOnboFrag#"
    /**
     * sendVbcBeacon fetches this same global instance again instead of using the field.
     */
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()

    companion object {
        @JvmStatic
        fun newInstance() = VBCInfoOnboardingFragment()
    }

    private fun sendVbcBeacon(){
        AnalyticsWrapper.getGlobalInstance().logVbcToggle(
            1,
            true,
            0,
            -1,
            requireActivity()
        )
    }

    /**
     * OnClick action for VBC program.
     */
    private fun onVbcEnabledClicked(view: View) {
        analyticsWrapper.trackEvent(
            "OOBE",
            "VBC Enabled"
        )
        onboardingModel.setVbcShown(true)
        enableVbc()
        // Runs as soon as enableVbc returns; unlike the scam block step, no confirmation dialog
        // comes before the next step.
        showNext()
    }

    /**
     * Register VBC program.
     */
    private fun enableVbc() {
        LogUtil.info(logTag, "User turned on VBC in onboarding.")
        vbcViewModel.registerVbc(requireContext())
        sendVbcBeacon()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_vbc_info_onboarding, container, false)
        // ViewModelProvider(this) scopes the view model to this fragment, not to the host
        // activity.
        vbcViewModel = ViewModelProvider(this).get(VbcViewModel::class.java)
        vbcViewModel.logRegistrationStatus(requireContext())
        onboardingModel = OnboardingModelImpl(requireActivity())
        view.findViewById<Button>(R.id.onboarding_affirm_button).setOnClickListener(this::onVbcEnabledClicked)
        return view
    }
}
