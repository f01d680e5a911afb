/*
 * Sends a category's new on or off state to the Neotron repository and reports the outcome through
 * a listener. updateCategorySetting logs a toggle event, then starts the repository request with
 * the pending flag from the subscription helper, and returns at once. The subscribe callbacks
 * later log an update event carrying a status code and subscription tier. They then call the
 * listener with the category or with a mapped exception.
 */
package com.valsaro.services.nameid.domain.usecase.category

import android.annotation.SuppressLint

import com.valsaro.services.nameid.domain.usecase.NeotronRepository
import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.settings.catMan.Category
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.OnOffState
import com.valsaro.services.nameid.utility.SubscriptionHelper

import retrofit2.HttpException

class UpdateCategorySettingUseCase(
    private val analytics: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance(),
    private val neotronRepo: NeotronRepository = NeotronRepositoryImpl.getGlobalInstance(),
    private val subHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance()
) {

    /**
     * Maps bucket ids to the suffix of the toggle event name; ids 7 to 9 have no entry.
     */
    private val categoryNames = mapOf(
        1  to "nuisance",
        2  to "telemarketing",
        3  to "collection",
        4  to "political",
        5  to "survey",
        6  to "charity",
        10 to "prison_jail",
        11 to "private"
    )

    /**
     * The returned Result only tells whether the request was started. It is false when
     * reportCallerActivity returns null, and true otherwise even if the request later fails, which
     * arrives through listener.onError.
     */
    @SuppressLint("CheckResult")
    fun updateCategorySetting(
        category: Category,
        listener: CategoryUpdateListener
    ) : Result<Unit> {

        val isPending = subHelper.isCurrentPending()
        // A category turned on sends its callers to voicemail; turned off, they are approved.
        val callerAction = if (category.state.isOn()) {
            CallerSetting.Action.VOICEMAIL.value
        } else {
            CallerSetting.Action.APPROVED.value
        }

        // Logged before the request, so the toggle event is recorded even when the update fails or
        // never starts.
        logCategoryToggle(category)

        // Observable result either exists (be it with a Response or an Error) or it doesn't and we return 'false' to indicate failure
        val result = neotronRepo.reportCallerActivity(
            category.bucketId,
            category.state.isOn(),
            callerAction,
            isPending
        )?.subscribe(
            { response ->
                logUpdateSuccess(category)
                listener.onCategoryUpdated(category)
            },
            { error ->
                logUpdateError(error, category)
                listener.onError(toCategoryException(error))
            })

        // The subscription handle from subscribe is only tested for null here and is not kept.
        return result?.let { Result(true, Unit) } ?: Result(false, Unit)
    }

    private fun logCategoryUpdate(category: Category, statusCode: String) {
        // Exactly one of the two counts is 1: an ON category gives disable 0 and enable 1, and any
        // other state gives disable 1 and enable 0.
        val disableCount = if (category.state != OnOffState.On.ON) 1 else 0
        val enableCount = if (category.state == OnOffState.On.ON) 1 else 0
        val status = getSubscriptionTier()
        analytics.trackCategoryUpdate(category.bucketId, disableCount, enableCount, status, statusCode)
    }

    private fun getSubscriptionTier() : Int {
        // Trial is tested before usable, so a trial that is also usable reports 1, not 2; neither
        // gives 0.
        return when {
            subHelper.isCurrentTrial() -> {
                1
            }
            subHelper.isCurrentStateUsable() -> {
                2
            }
            else -> {
                0
            }
        }
    }

    private fun logUpdateError(error: Throwable, category: Category) {
        // An HTTP failure such as 404 logs "404", and any other error logs an empty status code.
        val resultCode = if (error is HttpException) "${error.code()}" else ""
        logCategoryUpdate(category, resultCode)
    }

    private fun logUpdateSuccess(category: Category) {
        // Success is always logged with status 201, whatever the response holds.
        logCategoryUpdate(category, "201")
    }

    private fun logCategoryToggle(category: Category) {
        val prefix = if (category.state == OnOffState.On.ON) "enable_" else "disable_"
        analytics.trackEvent("CategoriesFragment", prefix + categoryNames[category.bucketId])
    }

    /**
     * For example, HTTP 500 or a non-HTTP error such as an IOException both map to
     * TryAgainException.
     */
    private fun toCategoryException(error: Throwable) : RuntimeException {
        return when (error) {
            is HttpException -> {
                when (error.code()) {
                    403, 408 -> CallCareException() // User needs to make a phone call
                    else -> TryAgainException()     // Try again in a bit
                }
            }
            else -> TryAgainException()             // Try again in a bit
        }
    }
}
