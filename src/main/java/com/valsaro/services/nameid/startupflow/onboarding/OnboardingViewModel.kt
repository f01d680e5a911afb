package com.valsaro.services.nameid.startupflow.onboarding

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.valsaro.services.nameid.domain.usecase.VbcRepository
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.utility.LogUtil
import java.lang.ref.WeakReference

/**
 * Builds the page list once at construction, in a fixed order: scam block, caller ID, reporting,
 * VBC, confirmation. Flags written later do not change this list.
 */
class OnboardingViewModel(weakActivity : WeakReference<OnboardingActivity?>,
                          vbcRepository : VbcRepository = VbcRepositoryImpl()): ViewModel()
{
    private val tag = "OnboardingViewModel#"
    /**
     * The activity is read from the weak reference only here. If it is already gone, the model
     * gets null and both VBC pages are left out.
     */
    private val model : OnboardingModel = OnboardingModelImpl(weakActivity.get())
    private val fragments : List<OnboardingFragment>
    /**
     * Single-pass iterator over the snapshot. It is never reset, so each page is returned at most
     * once per view model.
     */
    private val fragmentIterator : Iterator<OnboardingFragment>

    init
    {
        val onboardingFragments = ArrayList<OnboardingFragment>()

        /** If we haven't shown Scam Block info, we will only display a different screen if the
         * user has Scam Block actually off. If on, we'll show a different screen object that will
         * disclaim that Scam Block is already on.*/
        if (model.shouldShowScamBlock())
        {
            onboardingFragments += ScamBlockOnboardingFragment.newInstance()
        }
        else if (model.shouldShowScamBlockInfo())
        {
            onboardingFragments += ScamBlockInfoOnboardingFragment.newInstance()
        }

        /** If we haven't shown Caller ID info, we will only display a different screen if the
         * user has Caller ID actually off. If on, we'll show a different screen object that will
         * disclaim that Caller ID is already on.*/
        if (model.shouldShowCallerId())
        {
            onboardingFragments += CallerIdOnboardingFragment.newInstance()
        }
        else if (model.shouldShowCallerIdInfo())
        {
            onboardingFragments += CallerIdInfoOnboardingFragment.newInstance()
        }

        if (model.shouldShowReporting())
        {
            onboardingFragments += ReportingOnboardingFragment.newInstance()
        }

        if (model.shouldShowVbc())
        {
            onboardingFragments += VBCOnboardingFragment.newInstance()
        }
        else if (model.shouldShowVbcInfo())
        {
            onboardingFragments += VBCInfoOnboardingFragment.newInstance()
        }

        if (model.shouldShowConfirmation())
        {
            onboardingFragments += OnboardingConfirmationFragment.newInstance()
        }

        fragments = onboardingFragments.toList()
        fragmentIterator = fragments.iterator()
    }

    /**
     * currentFragment is ignored. Returns null once every page has been handed out, and on every
     * call after that.
     */
    fun nextFragment(currentFragment : OnboardingFragment? = null) : Fragment?
    {
        var next : OnboardingFragment? = null
        if (fragmentIterator.hasNext())
        {
            next = fragmentIterator.next()
        }
        return next
    }

    /**
     * Completion depends only on the confirmation flag, not on the other pages. If confirmation
     * was shown in an earlier run, an empty list completes at once.
     */
    fun isOnboardingComplete() : Boolean
    {
        return model.isConfirmationShown()
    }

    fun completeOnboarding()
    {
        LogUtil.info(tag, "Completed.")
        model.setOnboardingShown(true)
        model.onComplete()
    }

    /**
     * Logs the planned pages and sets beacon defaults. The activity calls this once after getting
     * the view model.
     */
    fun initialize()
    {
        LogUtil.info(tag, "Created. Will show: scam block? ${model.shouldShowScamBlock()}" +
                " caller id? ${model.shouldShowCallerId()}" +
                " reporting? ${model.shouldShowReporting()}")
        model.initBeacons()
    }
}
