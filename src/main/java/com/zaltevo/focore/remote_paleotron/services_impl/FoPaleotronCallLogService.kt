/*
 * Mock call log service backed by the in-process Database singleton instead of a network. Each
 * endpoint first checks its error override and emits it as an Observable error: callLogError for
 * reads and deletes, eventError for the summary. Reads fetch stored items for a number and wrap
 * them in one CallLog page, deletes remove items by control number, and insertCallLogItems seeds
 * the store directly.
 */
package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLogDeleteRequest
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary
import com.zaltevo.focore.remote_neotron.services.FoNeotronCallLogService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.zaltevo.focore.remote_paleotron.database_impl.Database
import com.zaltevo.focore.remote_paleotron.utils.PaleotronUtils

import io.reactivex.Observable

import retrofit2.Response

internal class FoPaleotronCallLogService(
    private val config: PaleotronConfig
) : FoNeotronCallLogService {

    /**
     * Wraps every fetched item in one CallLog with no slicing, passing the item count as the
     * second argument. For example, 3 items with a null offset and a null limit give count 3,
     * offset 0, false and limit 50.
     */
    private fun buildCallLog(
        offset: Int?,
        limit: Int?,
        callLogItems: List<CallLog.CallLogItem>
    ) : CallLog {
        return CallLog(
            callLogItems,
            callLogItems.size,
            offset ?: 0,
            false,
            limit ?: 50
        )
    }

    fun insertCallLogItems(items: List<CallLog.CallLogItem>): Observable<Unit> {
        return Database.instance
            .callLogItemDatabase()
            .insertCallLogItems(items)
    }

    override fun getCallLogs(
        version: Int,
        number: String?,
        offset: Int?,
        pageSize: Int?,
        dateFilter: String?,
        headers: HashMap<String, Any>
    ): Observable<CallLog> {
        val endpointError = config.callLogError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // A null number becomes an empty string before the query; version and dateFilter have no
        // effect on the result.
        return Database.instance
            .callLogItemDatabase()
            .getCallLogItems(number ?: "")
            .map { items -> buildCallLog(offset, pageSize, items) }
    }

    override fun getEventSummary(
        version: Int,
        number: String?,
        startDate: Int,
        endDate: Int,
        type: Int,
        status: Int,
        category: String?,
        sort: String?,
        headers: HashMap<String, Any>
    ): Observable<EventSummary> {
        val endpointError = config.eventError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // Always emits config.eventSummary. Dates, type, status, category and sort do not affect
        // the result.
        return Observable.just(config.eventSummary)
    }

    override fun deleteCallLogs(
        version: Int,
        number: String?,
        callLogDeleteRequest: CallLogDeleteRequest,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> {
        val endpointError = config.callLogError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }

        // A request without control numbers deletes nothing.
        val idsToDelete = callLogDeleteRequest.controlNumbers ?: listOf()

        // The delete is started here and is not chained into the returned value. The 204 below is
        // emitted whatever the delete reports, and the empty handler drops its errors.
        Database.instance
            .callLogItemDatabase()
            .deleteCallLogItems(idsToDelete)
            .subscribe({}, {})

        return Observable.just(
            PaleotronUtils.success(
                204,
                "Call log entries were successfully removed"
            )
        )
    }
}
