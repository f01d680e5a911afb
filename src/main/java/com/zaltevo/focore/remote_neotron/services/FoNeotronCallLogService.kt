/*
 * Declares calls for reading and deleting call logs and for fetching an event summary. Each takes
 * an API version, a nullable token and a header map, and returns an RxJava Observable.
 */
package com.zaltevo.focore.remote_neotron.services

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLogDeleteRequest
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.Response

interface FoNeotronCallLogService {

    /**
     * startId, count and filter are all nullable, unlike the version, so each can be left unset.
     */
    fun getCallLogs(
        version: Int,
        token: String?,
        startId: Int?,
        count: Int?,
        filter: String?,
        headers: HashMap<String, Any>
    ): Observable<CallLog>

    /**
     * Takes day, month and year for the start but only a year for the end, alongside nullable
     * fromDate and toDate strings.
     */
    fun getEventSummary(
        version: Int,
        token: String?,
        startDay: Int,
        startMonth: Int,
        startYear: Int,
        endYear: Int,
        fromDate: String?,
        toDate: String?,
        headers: HashMap<String, Any>
    ): Observable<EventSummary>

    /**
     * Sends a CallLogDeleteRequest body; only the response status and headers come back.
     */
    fun deleteCallLogs(
        version: Int,
        token: String?,
        body: CallLogDeleteRequest,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>>
}
