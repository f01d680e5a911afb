/*
 * Reporting page of onboarding. It inflates its layout and builds an OnboardingModelImpl from the
 * host activity. On the affirm button it sends an analytics event, records the reporting page as
 * seen, and advances the flow. Once that flag is set, shouldShowReporting returns false, so any
 * later run of the flow leaves this page out.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valsaro.services.R
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.accessibilityFocus

/**
 *  Single page of onboarding that educates user solely on Reporting.
 */
class ReportingOnboardingFragment : OnboardingFragment()
{
    private lateinit var topView : View
    private lateinit var onboardingModel : OnboardingModel
    private val analyticsWrapper = AnalyticsWrapper.getGlobalInstance()

    /**
     * The flag is written before showNext hands control to the host, which may replace this
     * fragment or finish the flow.
     */
    private fun onAffirmClicked(view: View)
    {
        analyticsWrapper.trackEvent("OOBE", "Reporting")
        onboardingModel.setReportingShown(true)
        showNext()
    }

    //region OnboardingFragment
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        val view = inflater.inflate(R.layout.fragment_reporting_onboarding, container, false)

        onboardingModel = OnboardingModelImpl(requireActivity())
        topView = view.findViewById(R.id.feature_display_icon)
        val affirmButton : Button = view.findViewById(R.id.onboarding_affirm_button)
        affirmButton.setOnClickListener(::onAffirmClicked)

        return view
    }

    /**
     * Focus goes to the icon on every resume, including when returning from another screen.
     */
    override fun onResume()
    {
        super.onResume()
        topView.accessibilityFocus()
    }
    //endregion OnboardingFragment

    companion object
    {
        @JvmStatic
        fun newInstance() : ReportingOnboardingFragment
        {
            return ReportingOnboardingFragment()
        }
    }
}
