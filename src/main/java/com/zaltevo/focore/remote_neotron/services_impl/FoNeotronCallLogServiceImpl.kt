/*
 * Serves call-log reads, call-log deletions and event summaries for an account. Each call goes,
 * with its arguments in the same order, to a single FoNeotronActivityLogApi held for the object's
 * lifetime. No method adds logic of its own: nullable arguments reach the API as given, and the
 * returned Observables are the API's own.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronActivityLogApi
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLogDeleteRequest
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary
import com.zaltevo.focore.remote_neotron.services.FoNeotronCallLogService
import io.reactivex.Observable
import retrofit2.Response

internal class FoNeotronCallLogServiceImpl : FoNeotronCallLogService {
    /**
     * Looked up through FoRemote once, when the service is constructed, so building the service
     * already calls FoRemote.getService.
     */
    private val activityLogApi: FoNeotronActivityLogApi =
        FoRemote.getService(FoNeotronActivityLogApi::class.java)

    override fun deleteCallLogs(
        accountId: Int,
        number: String?,
        callLogDeleteRequest: CallLogDeleteRequest,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> = activityLogApi.deleteCallLog(accountId, number, callLogDeleteRequest, headers)

    /**
     * page, size and sort are nullable and are handed through untouched, with no defaults applied
     * here.
     */
    override fun getCallLogs(
        accountId: Int,
        number: String?,
        page: Int?,
        size: Int?,
        sort: String?,
        headers: HashMap<String, Any>
    ): Observable<CallLog> = activityLogApi.getCallLogs(accountId, number, page, size, sort, headers)

    /**
     * The offset and the year, month and day are required Ints, while summaryGranularity and
     * timezoneName may be null. All nine arguments keep their order in the forwarded call.
     */
    override fun getEventSummary(
        accountId: Int,
        number: String?,
        tzOffsetMinutes: Int,
        year: Int,
        month: Int,
        day: Int,
        summaryGranularity: String?,
        timezoneName: String?,
        headers: HashMap<String, Any>
    ): Observable<EventSummary> = activityLogApi.getEventSummary(
        accountId,
        number,
        tzOffsetMinutes,
        year,
        month,
        day,
        summaryGranularity,
        timezoneName,
        headers
    )
}
