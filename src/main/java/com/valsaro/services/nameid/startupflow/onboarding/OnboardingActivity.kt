/*
 * Builds an OnboardingViewModel through OnboardingViewModelFactory, then shows its pages one at a
 * time in R.id.onboarding_root. Each page calls back into showNextFragment through
 * OnboardingFragment.showNext. Once the list is used up and the confirmation has been recorded as
 * shown, finishOnboarding marks onboarding done and hands control to FlowController. The view
 * model must be assigned in onCreate before any page can call showNextFragment.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.Manifest
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.nameid.settings.vbc.VbcViewModel
import com.valsaro.services.nameid.startupflow.FlowController
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionChecker

/**
 * Hosts the onboarding flow, showing the fragments provided by [OnboardingViewModel] one after another.
 */

class OnboardingActivity : AppCompatActivity()
{
    private val tag = "OnboardingActivity#"
    private val flowController = FlowController(this)
    private lateinit var viewModel : OnboardingViewModel

    fun finishOnboarding()
    {
        viewModel.completeOnboarding()
        flowController.continueFlow()
    }

    /**
     * Pulls the next page from the view model's shared iterator. When none is left, the flow
     * finishes only if the confirmation flag is set; otherwise nothing happens and the current
     * page stays on screen.
     */
    fun showNextFragment()
    {
        val nextFragment = viewModel.nextFragment()

        if (nextFragment != null)
        {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.onboarding_root, nextFragment)
            fragmentTransaction.commit()
        }
        else if (viewModel.isOnboardingComplete())
        {
            finishOnboarding()
        }
    }

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        LogUtil.debug(tag, "Creating OnboardingActivity")
        setContentView(R.layout.activity_onboarding)

        PermissionChecker(this, Manifest.permission.READ_CONTACTS, 2)

        viewModel = ViewModelProvider(this, OnboardingViewModelFactory(this)).get(OnboardingViewModel::class.java)
        viewModel.initialize()

        ViewModelProvider(this).get(VbcViewModel::class.java)

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // current page, and the retained view model's iterator would move past it if asked again.
        if (savedInstanceState == null)
        {
            showNextFragment()
        }
    }
}
