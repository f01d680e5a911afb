/*
 * Shows an informational caller ID onboarding screen with one affirm button. onCreateView inflates
 * the layout, builds the onboarding model from the hosting activity and wires the button to
 * handleAffirmClick. That handler logs the click, records analytics, marks caller ID onboarding as
 * shown and advances with showNext. onResume moves accessibility focus to the feature icon each
 * time the screen returns.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.valsaro.services.R
import com.valsaro.services.nameid.settings.callerIdPrefs.RealmCallerIdPrefsModel
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.accessibilityFocus

class CallerIdInfoOnboardingFragment(
    private val model: CallerIdModel = RealmCallerIdPrefsModel(),
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()
) : OnboardingFragment() {

    private val logTag = "CallerIdInfoOnboFrag#"

    /**
     * Assigned in onCreateView from the hosting activity; the click handler depends on it, which
     * works because the button listener is attached in that same method.
     */
    private lateinit var onboardingModel: OnboardingModel

    private lateinit var topView: View

    // Affirm button: record the choice, mark this screen as shown and move on
    private fun handleAffirmClick(view: View) {
        LogUtil.info(logTag, "User clicked through scam block info onboarding.")
        analyticsWrapper.trackEvent("OOBE", "Caller ID Enabled")
        // The beacon value -1 tells this info-only path apart from 1 for turn-on and 0 for opt-out
        // on the choice screen.
        analyticsWrapper.setBeaconValue("BEACON_207_CALLER_ID_ACTION", -1)
        onboardingModel.setCallerIdShown(true)
        showNext()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val v = inflater.inflate(R.layout.fragment_caller_id_info_onboarding, container, false)
        onboardingModel = OnboardingModelImpl(requireActivity())

        topView = v.findViewById(R.id.feature_display_icon)

        v.findViewById<Button>(R.id.onboarding_affirm_button).setOnClickListener {
            handleAffirmClick(it)
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        // This relies on onCreateView having set topView, which the fragment lifecycle does before
        // onResume.
        topView.accessibilityFocus()
    }

    companion object {
        @JvmStatic
        fun newInstance() = CallerIdInfoOnboardingFragment()
    }
}
