/*
 * Picks one banner for a page from subscription, permission and dismissal inputs fixed at
 * construction. getBannerState tests the banner kinds in a fixed priority (discover, pending,
 * permission, upgrade, then trial days left). The first kind whose page check and conditions pass
 * wins, otherwise NONE. Each page check is a separate predicate, so one page can qualify for
 * several banners and only the order decides.
 */
package com.valsaro.services.nameid.domain.usecase.banner

import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.domain.usecase.UseCase
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * Decides which banner, if any, should be shown on the given page.
 */
class GetBannerStateUseCase(
    private val userState: SubscriptionHelper.State,
    private val contactPermGranted: Boolean,
    private val contactPermHasBeenDenied: Boolean,
    private val trialDaysLeft: Int,
    private val page: NameIDPage,
    private val pendingDismissed: Boolean,
    private val permissionDismissed: Boolean,
    private val isMetro: Boolean,
    private val subscriptionHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance()
) : UseCase<BannerState> {

    /**
     * Checks page types with is, so any instance of these types qualifies, and a null page matches
     * none.
     */
    private fun isDiscoverPage(page: NameIDPage?): Boolean {
        return (page is NameIDPage.Activity) || (page is NameIDPage.Manage) ||
                (page is NameIDPage.ManageTab) || (page is NameIDPage.SettingsPage.CategoryManager) ||
                (page is NameIDPage.CallerDetailsPage) || (page is NameIDPage.ScamBlock)
    }

    private fun isPendingPage(page: NameIDPage?): Boolean {
        return (page == NameIDPage.Activity) || (page is NameIDPage.Manage) || (page is NameIDPage.ManageTab)
                || (page is NameIDPage.CallerDetailsPage) || (page == NameIDPage.SettingsPage.CategoryManager)
    }

    private fun isPermissionPage(page: NameIDPage?) : Boolean {
        var pageReturn = false
        // The preference defaults to false, so the permission banner can show on Activity unless
        // that flag has been stored as true.
        if (!PreferenceUtils.getPrefBoolean("PREF_HIDE_PERMISSIONS_ON_ACTIVITY", false)) {
            if (page == NameIDPage.Activity) {
                pageReturn = true
            }
        }
        return pageReturn
    }

    private fun isTrialPage(page: NameIDPage?): Boolean {
        return (page == NameIDPage.Activity) || (page is NameIDPage.Manage) || (page is NameIDPage.ManageTab) || (page == NameIDPage.SettingsPage.CategoryManager)
    }

    private fun isUpgradePage(page: NameIDPage?): Boolean {
        return (page == NameIDPage.Activity) || (page is NameIDPage.Manage) || (page is NameIDPage.ManageTab) ||
                (page == NameIDPage.SettingsPage.CategoryManager) || (page is NameIDPage.CallerDetailsPage)
    }

    /**
     * Always returns a successful Result, and only the BannerState varies. The if-else chain stops
     * at the first match, so order sets priority: a discover-enabled Activity page gets DISCOVER
     * even while a subscription is pending.
     */
    fun getBannerState(): Result<BannerState> {
        var state = BannerState.NONE

        if (isDiscoverPage(page) && WidgetUtils.isDiscoverBannerEnabled()) {
            state = BannerState.DISCOVER
        } else if (isPendingPage(page) && subscriptionHelper.isCurrentPending() && !pendingDismissed) {
            // Trial users get PENDING_TRIAL, and all other states get PENDING_SUBSCRIPTION.
            state = if (SubscriptionHelper.isTrialState(userState)) {
                BannerState.PENDING_TRIAL
            } else {
                BannerState.PENDING_SUBSCRIPTION
            }
        } else if (isPermissionPage(page) && !contactPermGranted && contactPermHasBeenDenied && !permissionDismissed) {
            state = BannerState.PERMISSION
        } else if (isUpgradePage(page) && !SubscriptionHelper.isStateUsable(userState)) {
            state = BannerState.UPGRADE
        } else if (isTrialPage(page) && SubscriptionHelper.isTrialState(userState) && !subscriptionHelper.isCurrentPending() &&
                            isWithinTrialWindow(trialDaysLeft, isMetro) && !subscriptionHelper.hasPremiumDaysLeft()) {
            state = BannerState.TRIAL_DAYS_LEFT
        }

        LogUtil.info("GetBannerStateUseCase", "returning ${state.name}")
        return Result(true, state)
    }

    /**
     * Metro users always qualify; others only once 25 or fewer trial days remain.
     */
    private fun isWithinTrialWindow(trialDaysLeft: Int, isMetro: Boolean) : Boolean {
        return isMetro || trialDaysLeft <= 25
    }

    companion object
}
