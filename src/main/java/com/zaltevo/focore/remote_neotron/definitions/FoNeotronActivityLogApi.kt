/*
 * Declares Retrofit endpoints served from the activity base URL: number lookup, user preference
 * create, read, update and delete, call logs, reports, category settings, event summaries and
 * feature state. Most paths take an API version and a phone number as path segments, plus a header
 * map whose entries become request headers. Each method returns an RxJava Observable; no HTTP call
 * is made until it is subscribed. Retrofit rejects null path or body values and null header map
 * keys or values when it builds the request, and it omits null query parameters.
 */
package com.zaltevo.focore.remote_neotron.definitions

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLogDeleteRequest
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.model.report.ReportRequest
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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Suppresses unused-member warnings for endpoints that are not called within this module.
 */
@Suppress("unused")
interface FoNeotronActivityLogApi {

    /**
     * Path values are URL-encoded before insertion. For example, version 2, number "555" and
     * callerNumber "777" give lookup/2/555/777, and a slash inside a number would be sent as %2F.
     */
    @GET("lookup/{version}/{number}/{callerNumber}")
    fun lookup(
        @Path("version") version: Int,
        @Path("number") number: String,
        @Path("callerNumber") callerNumber: String?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<LookupResponse>

    /**
     * Same as lookup, with a literal "true" segment appended, e.g. lookup/2/555/777/true.
     */
    @GET("lookup/{version}/{number}/{callerNumber}/true")
    fun lookupWithFlag(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Path("callerNumber") callerNumber: String?,
        @HeaderMap options: HashMap<String, Any>
    ): Observable<LookupResponse>

    /**
     * Returning Response<Void> means a non-2xx status is emitted as a response, not as an error.
     * The caller checks the status code; only network or conversion failures error the Observable.
     */
    @DELETE("userpreference/{version}/{number}/{prefId}")
    fun deleteUserPreference(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Path("prefId") prefId: String?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<retrofit2.Response<Void>>

    /**
     * The response is a transaction object. The status endpoint below takes a transaction id in
     * its path.
     */
    @POST("userpreference/{version}/{number}")
    fun createUserPreference(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Body preferenceItem: UserPreferenceItemPostRequest?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<UserPreferenceTransaction>

    /**
     * Status lookup keyed by a transaction id, e.g. userpreferencepoststatus/1/555/abc.
     */
    @GET("userpreferencepoststatus/{version}/{number}/{transactionId}")
    fun getUserPreferenceStatus(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Path("transactionId") transactionId: String?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<UserPreferenceStatus>

    /**
     * Replaces the preference identified by prefId with the request body; like the delete, success
     * is read from the response status.
     */
    @PUT("userpreference/{version}/{number}/{prefId}")
    fun updateUserPreference(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Path("prefId") prefId: String?,
        @Body preferenceItem: UserPreferencePutRequest?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<retrofit2.Response<Void>>

    /**
     * Null query values are dropped. With pageSize 20 and a null filter, the request is
     * userpreference/{version}/{number}?pagesize=20.
     */
    @GET("userpreference/{version}/{number}")
    fun getUserPreferences(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Query("pagesize") pageSize: Int?,
        @Query("filter") filter: String?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<UserPreferenceResponse>

    /**
     * page, pageSize and filter are each optional and are sent only when non-null.
     */
    @GET("calllog/{version}/{number}")
    fun getCallLogs(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Query("page") page: Int?,
        @Query("pagesize") pageSize: Int?,
        @Query("filter") filter: String?,
        @HeaderMap options: HashMap<String, Any>
    ): Observable<CallLog>

    /**
     * The report is sent as the request body. The Response<Void> result carries only status and
     * headers.
     */
    @POST("reports/{version}/{number}")
    fun postReport(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Body report: ReportRequest,
        @HeaderMap headers: HashMap<String, Any>
    ): Observable<Response<Void>>

    /**
     * Here number is non-nullable, unlike the other user-scoped endpoints, so a null cannot be
     * passed from Kotlin.
     */
    @GET("categories/{version}/{number}")
    fun getCategories(
        @Path("version") version: Int,
        @Path("number") number: String,
        @HeaderMap options: HashMap<String, Any>
    ): Observable<CategorySettingList>

    /**
     * Posts a category list to the same path the GET above reads from.
     */
    @POST("categories/{version}/{number}")
    fun postCategories(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Body list: CategorySettingList?,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<Response<Void>>

    /**
     * Deletion is requested with PUT to a separate calllogdelete path carrying a request body, not
     * with a DELETE.
     */
    @PUT("calllogdelete/{version}/{number}")
    fun deleteCallLog(
        @Path("version") version: Int,
        @Path("number") number: String?,
        @Body request: CallLogDeleteRequest,
        @HeaderMap options: HashMap<String, Any>
    ) : Observable<Response<Void>>

    /**
     * The four Int queries are always sent. filter and sortby are added only when non-null, e.g.
     * commeventtype=1&utcoffset=-300&page=0&pagesize=50.
     */
    @GET("eventsummary/{version}/{msisdn}")
    fun getEventSummary(
        @Path("version") version: Int,
        @Path("msisdn") msisdn: String?,
        @Query("commeventtype") commeventtype: Int,
        @Query("utcoffset") utcoffset: Int,
        @Query("page") page: Int,
        @Query("pagesize") pagesize: Int,
        @Query("filter") filter: String?,
        @Query("sortby") sortby: String?,
        @HeaderMap options: HashMap<String, Any>
    ): Observable<EventSummary>

    /**
     * Reads the feature state for a number; the header map parameter is named headers here but
     * works the same as options elsewhere.
     */
    @GET("featurestate/{version}/{number}")
    fun getFeatureState(
        @Path("version") version: Int,
        @Path("number") number: String,
        @HeaderMap headers: HashMap<String, Any>
    ): Observable<FeatureState>
}
