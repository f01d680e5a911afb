/*
 * Shows the scam block onboarding step, where the user either turns the feature on or defers it.
 * Each button press records an analytics event and marks the step as shown in the onboarding
 * model. It then runs its branch: a log line, an event, a confirmation dialog hosted in the child
 * fragment manager, and a beacon value. The next onboarding step appears only from that dialog's
 * callback. onCreateView must run before any click, because it creates the onboarding model the
 * handlers use.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valsaro.services.R
import com.valsaro.services.nameid.scamBlock.ScamBlock
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Both dependencies default to shared global instances, so newInstance can build the fragment with
 * no arguments.
 */
class ScamBlockOnboardingFragment(
    private val model: ScamBlock.Model = ScamBlock.getModel(),
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()) :
    OnboardingFragment() {

    /**
     * Assigned in onCreateView; both click handlers read it, so reaching them before that point
     * would throw on the uninitialized lateinit.
     */
    private lateinit var onboardingModel: OnboardingModel
    private val logTag = "ScamBlockOnboFrag#"

    private fun onTurnOnClicked(view: View) {
        analyticsWrapper.trackEvent("OOBE"
            , "Scam Block Turn On")
        // The step is marked as shown before either branch runs, so it counts as seen whichever
        // dialog follows.
        onboardingModel.setScamBlockShown(true)
        turnOnScamBlock()
    }

    private fun onOptOutClicked(view: View) {
        analyticsWrapper.trackEvent("OOBE"
            , "Scam Block Later")
        onboardingModel.setScamBlockShown(true)
        optOutScamBlock()
    }

    private fun optOutScamBlock() {
        LogUtil.info(logTag, "User opted out of scam block in onboarding.")
        EventManager.logEvent(requireContext(), "OOBE_Scam_Block_click_maybe_later")
        // Continue to the next onboarding step once the dialog is done
        NameIDDialogBuilder.Templates.scamBlockOptOutDialog(requireContext()) {
            showNext()
        }.show(childFragmentManager)

        // Recorded right after the dialog is shown, without waiting for it to close; 0 marks
        // opt-out and 1 below marks turn-on.
        analyticsWrapper.setBeaconValue(
            "BEACON_207_SCAM_BLOCK_ACTION",
            0
        )
    }

    private fun turnOnScamBlock() {
        LogUtil.info(logTag, "User turned on scam block in onboarding.")
        // Scam block is switched on, tagged with the OOBE source, before the confirmation dialog
        // appears, so the feature is already active while that dialog is on screen.
        model.turnOn(requireContext(), "OOBE")
        EventManager.logEvent(requireContext(), "OOBE_Scam_Block_click_turn_on")
        // Continue to the next onboarding step once the dialog is done
        NameIDDialogBuilder.Templates.scamBlockTurnedOnDialog {
            showNext()
        }.show(childFragmentManager)

        analyticsWrapper.setBeaconValue(
            "BEACON_207_SCAM_BLOCK_ACTION",
            1
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_scam_block_onboarding, container, false)
        // Built from the host activity here rather than at construction, because requireActivity
        // only succeeds once the fragment is attached.
        onboardingModel = OnboardingModelImpl(requireActivity())
        view.findViewById<Button>(R.id.onboarding_affirm_button).setOnClickListener(this::onTurnOnClicked)
        view.findViewById<Button>(R.id.onboarding_opt_out_button).setOnClickListener(this::onOptOutClicked)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() = ScamBlockOnboardingFragment()
    }
}
