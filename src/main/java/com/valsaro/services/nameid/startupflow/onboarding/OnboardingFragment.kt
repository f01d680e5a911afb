/*
 * Lets each onboarding page advance the flow: showNext asks the hosting OnboardingActivity for its
 * next page, and does nothing when detached or hosted by another activity.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import androidx.fragment.app.Fragment
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Base class for Onboarding Fragments.
 */
open class OnboardingFragment : Fragment()
{
    private val tag = "OnboardingFragment#"

    private fun getOnboardingActivity() : OnboardingActivity?
    {
        return activity as? OnboardingActivity
    }

    fun showNext()
    {
        val parent = getOnboardingActivity()
        LogUtil.debug(tag, "Show next, parent=$parent")
        parent?.showNextFragment()
    }
}
