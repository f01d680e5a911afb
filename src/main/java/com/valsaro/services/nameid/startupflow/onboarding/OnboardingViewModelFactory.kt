/*
 * Builds the OnboardingViewModel, passing the activity only through a WeakReference, and casts it
 * to whatever class is requested.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference

class OnboardingViewModelFactory(private val onboardingActivity: OnboardingActivity) : ViewModelProvider.NewInstanceFactory()
{
    override fun <T : ViewModel> create(modelClass : Class<T>) : T
    {
        return OnboardingViewModel(WeakReference(onboardingActivity)) as T
    }
}
