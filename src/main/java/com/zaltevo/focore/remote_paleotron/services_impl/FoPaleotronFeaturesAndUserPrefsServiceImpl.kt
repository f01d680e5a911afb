/*
 * Mock feature, category setting and user preference endpoints answered from local databases and
 * PaleotronConfig. Every method except getFeatureState first checks config.userError and emits it
 * as an Observable error; getFeatureState checks featureStateError instead. The delete and put
 * methods answer a missing request part with a 400 Response. They then call the database and turn
 * its Boolean or String result into a Response or model through the private extension functions at
 * the end of the class.
 */
package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList
import com.zaltevo.focore.remote_neotron.model.settings.FeatureState
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceResponse
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceTransaction
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeaturesAndUserPrefsService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.zaltevo.focore.remote_paleotron.database_impl.Database
import com.zaltevo.focore.remote_paleotron.database_interface.CategorySettingDatabase
import com.zaltevo.focore.remote_paleotron.database_interface.UserPreferenceItemDatabase
import com.zaltevo.focore.remote_paleotron.utils.PaleotronUtils

import io.reactivex.Observable

import retrofit2.Response

internal class FoPaleotronFeaturesAndUserPrefsServiceImpl(
    private val config: PaleotronConfig
) : FoNeotronFeaturesAndUserPrefsService {

    /**
     * Both database handles are read from Database.instance once, when the service is built, and
     * kept for its lifetime. The call log and lookup services instead read Database.instance on
     * each call.
     */
    private val userPreferenceDatabase: UserPreferenceItemDatabase =
        Database.instance.userPreferenceItemDatabase()
    private val categorySettingDatabase: CategorySettingDatabase =
        Database.instance.categorySettingDatabase()

    override fun getCategorySettings(
        version: Int,
        number: String,
        headers: HashMap<String, Any>
    ): Observable<CategorySettingList> {
        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // version and number go straight to the database, and the returned list is wrapped
        // unchanged in a CategorySettingList.
        return categorySettingDatabase
            .getCategorySettings(version, number)
            .map { list ->
                list.toCategorySettingList()
            }
    }

    override fun getUserPreferenceStatus(
        version: Int,
        number: String?,
        userPrefsId: String?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceStatus> {
        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }
        // A null number and a null id are passed through unchanged to the database query.
        return userPreferenceDatabase.getUserPreferenceStatus(number, userPrefsId)
    }

    override fun getFeatureState(
        version: Int,
        number: String,
        headers: HashMap<String, Any>
    ): Observable<FeatureState> {
        val endpointError = config.featureStateError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }
        // Emits the same configured FeatureState every time; version and number are ignored.
        return Observable.just(config.mockFeatureState)
    }

    override fun deleteUserPreference(
        version: Int,
        number: String?,
        userPrefsId: String?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> {
        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // A missing id gets a 400 Response value, not an Observable error, and the database is not
        // touched.
        if(userPrefsId == null) {
            return Observable.just(PaleotronUtils.error(400, "Something in request is not correct. A more detailed, contextual description will be returned from endpoint. See request description for details. Check request and try again."))
        }

        // The database's Boolean becomes 204 when true and 404 when false.
        return userPreferenceDatabase.deleteUserPreference(number, userPrefsId)
                .map { success -> success.toDeleteUserPreferenceResponse() }
    }

    override fun putUserPreference(
        version: Int,
        number: String?,
        userPreferencesId: String?,
        userPreferenceRequest: UserPreferencePutRequest?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> {
        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // Both the id and the request body are required; if either is null, the same 400 Response
        // is returned.
        if(userPreferencesId == null || userPreferenceRequest == null) {
            return Observable.just(PaleotronUtils.error(400, "Something in request is not correct. A more detailed, contextual description will be returned from endpoint. See request description for details. Check request and try again."))
        }

        // Only the request item's disposition is stored. A true result maps to 204 and a false
        // result to 404.
        return userPreferenceDatabase.updateUserPreference(
            number,
            userPreferencesId,
            userPreferenceRequest.item.disposition
        )
        .map { success -> success.toUserPreferenceUpdateResponse() }
    }


    override fun getUserPreferences(
        version: Int,
        number: String?,
        commEvent: Int?,
        userPrefId: String?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceResponse> {
        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // All three filters are passed as given, nulls included, and the list that comes back is
        // wrapped in a UserPreferenceResponse without changes.
        return userPreferenceDatabase.getUserPreferenceItems(number, commEvent, userPrefId)
            .map { list ->
                list.toUserPreferenceResponse()
            }
    }

    override fun postUserPreferences(
        version: Int,
        number: String?,
        userPreferenceItemPostRequest: UserPreferenceItemPostRequest?,
        headers: HashMap<String, Any>
    ): Observable<UserPreferenceTransaction> {
        // Each request item is copied into a UserPreferenceItem that carries only its number,
        // commEvent and disposition, with the other string arguments empty. A null request or a
        // null items list gives an empty list, which still goes to the database. The list is built
        // before the error check, so a configured userError discards it.
        val userPreferenceItems = mutableListOf<UserPreferenceItem>()

        userPreferenceItemPostRequest
            ?.items
            ?.forEach { item ->
                userPreferenceItems.add(
                    UserPreferenceItem("", item.number, "", item.commEvent, "", item.disposition)
                )
            }

        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // The String emitted by the database is wrapped in a UserPreferenceTransaction.
        return userPreferenceDatabase
                .createUserPreferenceTransaction(userPreferenceItems)
                .map { transactionId -> transactionId.toUserPreferenceTransaction() }
    }

    override fun putCategorySettings(
        version: Int,
        number: String?,
        categorySettingList: CategorySettingList?,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> {
        val endpointError = config.userError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // Only a null list is rejected. An empty CategorySettingList still reaches the database,
        // and a null number is passed on.
        if(categorySettingList == null) {
            return Observable.just(PaleotronUtils.error(400, "Something in request is not correct. A more detailed, contextual description will be returned from endpoint. See request description for details. Check request and try again."))
        }

        // A true result maps to 201 and a false result to 403.
        return categorySettingDatabase.updateCategorySettings(
            version,
            number,
            categorySettingList
        ).map { success -> success.toCategorySettingUpdateResponse() }
    }


    private fun String.toUserPreferenceTransaction() : UserPreferenceTransaction {
        return UserPreferenceTransaction(this)
    }

    private fun List<UserPreferenceItem>.toUserPreferenceResponse() : UserPreferenceResponse {
        return UserPreferenceResponse(this)
    }

    /**
     * Both outcomes are Response values, so a missing item reaches subscribers through onNext with
     * status 404, never through onError.
     */
    private fun Boolean.toDeleteUserPreferenceResponse() : Response<Void> {
        return if(!this) {
            PaleotronUtils.error(404, "No User Preference item associated with provided MSISDN found for supplied userPrefId.")
        }
        else {
            PaleotronUtils.success(204, "Deletion of a user preference is successful")
        }
    }

    /**
     * Uses the same 404 text as the delete mapping; only the success message differs.
     */
    private fun Boolean.toUserPreferenceUpdateResponse() : Response<Void> {
        return if(!this) {
            PaleotronUtils.error(404, "No User Preference item associated with provided MSISDN found for supplied userPrefId.")
        }
        else {
            PaleotronUtils.success(204, "Result of changing a user preference")
        }
    }
    private fun List<CategorySetting>.toCategorySettingList() : CategorySettingList {
        return CategorySettingList(this)
    }

    /**
     * Unlike the user preference mappings, a false result here gives 403 rather than 404, and
     * success is 201 rather than 204.
     */
    private fun Boolean.toCategorySettingUpdateResponse() : Response<Void> {
        return if(!this) {
            PaleotronUtils.error(403, "Unexpected Result Occurred")
        }
        else {
            PaleotronUtils.success(201, "Successfully applied updated categories for a user")
        }
    }

}
