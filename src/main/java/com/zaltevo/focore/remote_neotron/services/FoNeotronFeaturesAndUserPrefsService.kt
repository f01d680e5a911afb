/*
 * Declares the remote calls for feature state, category settings and caller preferences, each
 * taking an API version, a token and a header map and emitting its result through an RxJava
 * Observable. Reads return parsed models, while writes and deletes return Response<Void>, which
 * carries only status and headers. Bulk changes run in two steps: postUserPreferences yields a
 * UserPreferenceTransaction, whose transactionId fits the transactionId parameter of
 * getUserPreferenceStatus, which reports accepted and failed entries.
 */
package com.zaltevo.focore.remote_neotron.services

import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList
import com.zaltevo.focore.remote_neotron.model.settings.FeatureState
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceResponse
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceTransaction

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.Response

interface FoNeotronFeaturesAndUserPrefsService {

    /**
     * This call and getCategorySettings take a non-null token, while every other call here accepts
     * a null one.
     */
    fun getFeatureState(
        version: Int,
        token: String,
        headers: HashMap<String, Any>
    ): Observable<FeatureState>

    fun getCategorySettings(
        version: Int,
        token: String,
        headers: HashMap<String, Any>
    ): Observable<CategorySettingList>

    /**
     * Sends the same CategorySettingList type that getCategorySettings returns, so settings can be
     * read, changed and written back.
     */
    fun putCategorySettings(
        version: Int,
        token: String?,
        body: CategorySettingList?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>>

    /**
     * Addresses one preference by id and sends a single-item body; deleteUserPreference addresses
     * a preference the same way but sends no body.
     */
    fun putUserPreference(
        version: Int,
        token: String?,
        id: String?,
        body: UserPreferencePutRequest?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>>

    fun deleteUserPreference(
        version: Int,
        token: String?,
        id: String?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>>

    /**
     * Both paging inputs are nullable, and the UserPreferenceResponse list defaults to empty when
     * the key is absent.
     */
    fun getUserPreferences(
        version: Int,
        token: String?,
        pageSize: Int?,
        pageToken: String?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceResponse>

    fun postUserPreferences(
        version: Int,
        token: String?,
        body: UserPreferenceItemPostRequest?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceTransaction>

    fun getUserPreferenceStatus(
        version: Int,
        token: String?,
        transactionId: String?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceStatus>
}
