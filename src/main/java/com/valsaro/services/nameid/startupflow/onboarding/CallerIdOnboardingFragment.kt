/*
 * Presents the caller ID onboarding choice with turn-on and opt-out buttons. Each click handler
 * records an analytics event and marks the screen as shown, then delegates to a dialog routine.
 * The turn-on path stores "OOBE" as the source through the model, while the opt-out path only
 * logs. Both paths show a dialog in the child fragment manager and set beacon value 1 for turn-on
 * or 0 for opt-out. The flow moves to the next screen only when a dialog invokes its showNext
 * callback, not directly from the click. onResume puts accessibility focus on the feature icon.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.valsaro.services.R
import com.valsaro.services.nameid.settings.callerIdPrefs.RealmCallerIdPrefsModel
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.accessibilityFocus

class CallerIdOnboardingFragment(
    private val model: CallerIdModel = RealmCallerIdPrefsModel(),
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()
) : OnboardingFragment() {

    private val logTag = "CallerIdOnboFrag#"

    /**
     * Created in onCreateView; both click handlers use it, and their listeners are only attached
     * after it is assigned.
     */
    private lateinit var onboardingModel: OnboardingModel

    private lateinit var topView: View

    // -- Click Handlers --

    private fun handleTurnOnClick(view: View) {
        analyticsWrapper.trackEvent("OOBE", "Caller ID Turn On")
        // The shown flag is stored before any dialog appears, so it is recorded whatever the user
        // then does in the dialog.
        onboardingModel.setCallerIdShown(true)
        turnOnCallerId()
    }

    private fun handleOptOutClick(view: View) {
        analyticsWrapper.trackEvent("OOBE", "Caller ID Later")
        onboardingModel.setCallerIdShown(true)
        optOutCallerId()
    }


    // -- Dialogs --

    private fun optOutCallerId() {
        LogUtil.info(logTag, "User opted out of scam block in onboarding.")
        EventManager.logEvent(requireContext(), "OOBE_Caller_ID_click_maybe_later")
        // showNext is passed as the dialog callback, so advancing depends on the dialog; showing
        // it in childFragmentManager ties the dialog to this fragment.
        NameIDDialogBuilder.Templates.callerIdOptOut(requireContext(), ::showNext)
                .show(childFragmentManager)
        // The beacon is set right after show() returns, without waiting for the user's response in
        // the dialog.
        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_ACTION", 0)
    }

    private fun turnOnCallerId() {
        LogUtil.info(logTag, "User turned on Caller ID in onboarding.")
        // The source is recorded before the dialog appears, marking onboarding as where caller ID
        // was turned on.
        model.setSource("OOBE")
        EventManager.logEvent(requireContext(), "OOBE_Caller_ID_click_turn_on")
        NameIDDialogBuilder.Templates.callerIdTurnOn(::showNext)
                .show(childFragmentManager)
        // 1 marks turn-on, against 0 for opt-out here and -1 on the info-only screen.
        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_ACTION", 1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        val v = inflater.inflate(R.layout.fragment_caller_id_onboarding, container, false)
        onboardingModel = OnboardingModelImpl(requireActivity())

        topView = v.findViewById(R.id.feature_display_icon)

        v.findViewById<Button>(R.id.onboarding_affirm_button).setOnClickListener {
            handleTurnOnClick(it)
        }

        // Only this layout has an opt-out button; the info-only screen offers just the affirm
        // button.
        v.findViewById<Button>(R.id.onboarding_opt_out_button).setOnClickListener {
            handleOptOutClick(it)
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        topView.accessibilityFocus()
    }

    companion object {
        @JvmStatic
        fun newInstance() = CallerIdOnboardingFragment()
    }
}
