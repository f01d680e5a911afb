/*
 * Reads and writes per-account feature settings, category settings and user preferences by
 * delegating every call to one FoNeotronActivityLogApi obtained from FoRemote at construction.
 * Each method is a one-line pass-through that adds no checks, defaults or mapping. Several
 * interface names differ from the API methods they reach: postUserPreferences calls
 * createUserPreference, putUserPreference calls updateUserPreference, and putCategorySettings
 * calls postCategories.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronActivityLogApi
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList
import com.zaltevo.focore.remote_neotron.model.settings.FeatureState
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceResponse
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceTransaction
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeaturesAndUserPrefsService
import io.reactivex.Observable
import retrofit2.Response

internal class FoNeotronFeaturesAndUserPrefsServiceImpl : FoNeotronFeaturesAndUserPrefsService {

    /**
     * Shared by all nine methods and resolved once, so constructing the service calls
     * FoRemote.getService.
     */
    private val activityLogApi: FoNeotronActivityLogApi =
        FoRemote.getService(FoNeotronActivityLogApi::class.java)

    /**
     * Here number is a non-null String, as it is in getFeatureState; most other methods in this
     * class accept null.
     */
    override fun getCategorySettings(
        accountId: Int,
        number: String,
        headers: HashMap<String, Any>
    ): Observable<CategorySettingList> = activityLogApi.getCategories(accountId, number, headers)

    /**
     * The version argument may be null and is forwarded unchanged beside the number.
     */
    override fun getUserPreferenceStatus(
        accountId: Int,
        number: String?,
        version: String?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceStatus> =
        activityLogApi.getUserPreferenceStatus(accountId, number, version, headers)

    /**
     * Deletion is keyed only by account, number and feature name. The Observable emits a bodiless
     * Response whose status shows the outcome.
     */
    override fun deleteUserPreference(
        accountId: Int,
        number: String?,
        feature: String?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> = activityLogApi.deleteUserPreference(accountId, number, feature, headers)

    /**
     * Returns a UserPreferenceTransaction rather than a bare Response. Both the number and the
     * request item may be null when handed on.
     */
    override fun postUserPreferences(
        accountId: Int,
        number: String?,
        userPreferenceItem: UserPreferenceItemPostRequest?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceTransaction> =
        activityLogApi.createUserPreference(accountId, number, userPreferenceItem, headers)

    override fun getFeatureState(
        accountId: Int,
        number: String,
        headers: HashMap<String, Any>
    ): Observable<FeatureState> = activityLogApi.getFeatureState(accountId, number, headers)

    /**
     * Forwards to updateUserPreference. The feature name and the request body are both nullable
     * and are passed on without checks.
     */
    override fun putUserPreference(
        accountId: Int,
        number: String?,
        feature: String?,
        userPreferencePutRequest: UserPreferencePutRequest?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> =
        activityLogApi.updateUserPreference(accountId, number, feature, userPreferencePutRequest, headers)

    /**
     * Pages by page number and sort only. Unlike getCallLogs, this method takes no size argument.
     */
    override fun getUserPreferences(
        accountId: Int,
        number: String?,
        page: Int?,
        sort: String?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceResponse> =
        activityLogApi.getUserPreferences(accountId, number, page, sort, headers)

    /**
     * Despite the put name, this calls the API's postCategories with the given
     * CategorySettingList, which may be null.
     */
    override fun putCategorySettings(
        accountId: Int,
        number: String?,
        list: CategorySettingList?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> = activityLogApi.postCategories(accountId, number, list, headers)
}
