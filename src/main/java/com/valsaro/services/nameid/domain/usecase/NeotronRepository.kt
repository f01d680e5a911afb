/*
 * Declares preference updates and deletions that deliver results through optional RxJava
 * Observers, plus caller-setting lookup, activity reporting and cache clearing.
 */
package com.valsaro.services.nameid.domain.usecase

import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.valsaro.services.nameid.api.ApiUtils
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.UserPreference
import io.reactivex.Observable
import io.reactivex.Observer
import retrofit2.Response

interface NeotronRepository {
    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    fun updatePreference(
        userPreference: UserPreference,
        completion: Observer<Response<Void>>?
    )

    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    fun updatePreferenceStatus(
        userPreference: UserPreference,
        completion: Observer<UserPreferenceStatus>?
    )

    @Throws(ApiUtils.IncorrectUserPreferenceActionError::class)
    fun deletePreference(
        userPreference: UserPreference,
        completion: Observer<Response<Void>>?
    )

    /**
     * Accepts null entries in the list and, unlike the single-preference methods, declares no
     * thrown error.
     */
    fun updatePreferences(
        userPreferences: List<UserPreference?>,
        completion: Observer<UserPreferenceStatus>?
    )

    /**
     * Returns synchronously and may yield null.
     */
    fun getCallerSetting(callerSettingId: String): CallerSetting?

    fun reportCallerActivity(
        calledId: Int,
        isCertifiedUser: Boolean,
        callerId: Int,
        feedback: Boolean
    ): Observable<Response<Void>>?

    fun clearCache()
}
