/*
 * Decides whether a single caller preference is added, updated or deleted, and records a matching
 * analytics event first. updateUserPreference stamps the pending flag and looks up the stored
 * setting by E.164 number. If that setting has a preference id, the id is copied over and the
 * request goes to dispatchUserPreferenceAction, which deletes on NONE and otherwise updates. If
 * there is no stored id, the preference is added, except that NONE is refused with Result(false).
 * Any throwable becomes Result(false).
 */
package com.valsaro.services.nameid.domain.usecase.pnb

import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.api.ApiUtils
import com.valsaro.services.nameid.domain.usecase.NeotronRepository
import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.UserPreference
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.reactivex.Observer
import retrofit2.Response

class UpdateUserPreferenceUseCase(
    private val neotronRepository: NeotronRepository,
    private val subscriptionHelper: SubscriptionHelper,
    private val analyticsWrapper: AnalyticsWrapper
) {

    private val logTag = "UpdateCallerSettingUseCase#"

    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    private fun addUserPreference(
        userPreference: UserPreference,
        observer: Observer<UserPreferenceStatus>?
    ) {
        LogUtil.debug(logTag, " add caller setting " + userPreference.e164Number)
        // Adding is the only path that reports through the UserPreferenceStatus observer; delete
        // and update use the Response observer.
        neotronRepository.updatePreferenceStatus(userPreference, observer)
    }

    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    private fun deleteUserPreference(
        userPreference: UserPreference,
        observer: Observer<Response<Void>>?
    ) {
        LogUtil.debug(logTag, " delete caller setting " + userPreference.e164Number)
        neotronRepository.deletePreference(userPreference, observer)
    }

    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    private fun updateExistingUserPreference(
        userPreference: UserPreference,
        observer: Observer<Response<Void>>?
    ) {
        LogUtil.debug(logTag, " update on caller setting " + userPreference.e164Number)
        neotronRepository.updatePreference(userPreference, observer)
    }

    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    private fun dispatchUserPreferenceAction(
        userPreference: UserPreference,
        action: CallerSetting.Action,
        observer: Observer<Response<Void>>?
    ) {
        // This is true only when updateUserPreference has already copied a stored id onto the
        // preference.
        val exists = !userPreference.getPreferenceId().isNullOrEmpty()
        // Branch order matters. NONE deletes even when an id exists, and an action other than NONE
        // updates only when an id exists. Otherwise nothing is sent.
        when {
            action == CallerSetting.Action.NONE -> {
                deleteUserPreference(userPreference, observer)
            }
            exists -> {
                updateExistingUserPreference(userPreference, observer)
            }
        }
    }

    fun updateUserPreference(
        newCallerSetting: UserPreference,
        observer: Observer<UserPreferenceStatus>?,
        callObserver: Observer<Response<Void>>?
    ): Result<Unit> {
        val methodTag = "${logTag}execute"

        try {
            // The raw action value is compared against Action.getValue() and is converted to the
            // Action enum only on the dispatch path.
            val desiredAction = newCallerSetting.getAction()
            // The flag is set before any check, so even a refused NONE request leaves it set on
            // the passed object.
            newCallerSetting.setPending(subscriptionHelper.isCurrentPending())
            val callerSetting = neotronRepository.getCallerSetting(newCallerSetting.getE164Number())
            if (callerSetting != null && !callerSetting.getPreferenceId().isNullOrEmpty()) {
                // Copying the id makes dispatchUserPreferenceAction see the preference as
                // existing, so it updates instead of skipping.
                newCallerSetting.setPreferenceId(callerSetting.getPreferenceId())
                val oldAction = callerSetting.getAction()
                if (desiredAction == CallerSetting.Action.NONE.getValue()) {
                    // Analytics run before any repository call, so an event is tracked even if
                    // that call later throws.
                    analyticsWrapper.trackPreferenceRemoved(MainApplication.getAppContext(), oldAction)
                } else {
                    analyticsWrapper.trackPreferenceChanged(
                        MainApplication.getAppContext(),
                        oldAction, desiredAction
                    )
                }

            } else {
                if (desiredAction == CallerSetting.Action.NONE.getValue()) {
                    // With no stored id there is nothing to remove. For example, a new number
                    // submitted with NONE returns Result(false) with no tracking and no request.
                    LogUtil.debug(methodTag, "Cannot add with NONE status." + newCallerSetting.getE164Number())
                    return Result(false, Unit)
                }

                analyticsWrapper.trackPreferenceAdded(MainApplication.getAppContext(), desiredAction)
            }

            // This repeats the earlier split. A stored setting without an id is treated as new and
            // added, just like a missing setting.
            if (callerSetting != null) {
                if (!callerSetting.getPreferenceId().isNullOrEmpty()) {
                    // The raw value is turned back into an Action, which
                    // dispatchUserPreferenceAction uses to choose between delete and update.
                    val action = CallerSetting.Action.fromValue(desiredAction)
                    dispatchUserPreferenceAction(newCallerSetting, action, callObserver)

                } else {
                    LogUtil.debug(methodTag, "Caller does not exist in realm." + newCallerSetting.getE164Number())
                    addUserPreference(newCallerSetting, observer)
                }

            } else {
                LogUtil.debug(methodTag, "Caller does not exist in realm." + newCallerSetting.getE164Number())
                addUserPreference(newCallerSetting, observer)
            }
            // Success here means the chosen repository call returned without throwing.
            return Result(true, Unit)
        } catch (throwable: Throwable) {
            LogUtil.error(methodTag, "Updating caller setting failed with error", throwable)
            return Result(false, Unit)
        }
    }
}
