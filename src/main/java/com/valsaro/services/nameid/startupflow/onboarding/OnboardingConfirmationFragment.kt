/*
 * Final onboarding page. It inflates the confirmation layout and builds its own
 * OnboardingModelImpl from the host activity. On the affirm button it records the confirmation as
 * shown, then asks the host for the next page. That recorded flag is what OnboardingActivity
 * checks to decide the flow is complete.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.valsaro.services.R
import com.valsaro.services.nameid.utility.accessibilityFocus

/**
 *  Single page of onboarding that simply says "You're done".
 */
class OnboardingConfirmationFragment : OnboardingFragment()
{
    private lateinit var topView : View
    private lateinit var onboardingModel : OnboardingModel

    /**
     * The flag must be written before showNext, because the host reads it through
     * isOnboardingComplete once the page list runs out.
     */
    private fun onAffirmClicked(view: View)
    {
        onboardingModel.setConfirmationShown(true)
        showNext()
    }

    //region OnboardingFragment
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
    {
        val view = inflater.inflate(R.layout.fragment_onboarding_confirmation, container, false)

        onboardingModel = OnboardingModelImpl(requireActivity())
        topView = view.findViewById(R.id.feature_display_icon)
        val affirmButton : Button = view.findViewById(R.id.onboarding_affirm_button)
        affirmButton.setOnClickListener(::onAffirmClicked)

        return view
    }

    /**
     * Moves accessibility focus to the icon every time the page resumes, not only on first
     * display.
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
        fun newInstance() : OnboardingConfirmationFragment
        {
            return OnboardingConfirmationFragment()
        }
    }
}
