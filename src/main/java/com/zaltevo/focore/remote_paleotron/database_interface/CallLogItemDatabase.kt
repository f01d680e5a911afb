package com.zaltevo.focore.remote_paleotron.database_interface

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog

import io.reactivex.Observable

/**
 * Call log storage behind the mock call log service. The delete ids are the controlNumbers from a
 * delete request.
 */
interface CallLogItemDatabase {
    /**
     * Remove [CallLog.CallLogItem] items from the database
     */
    fun deleteCallLogItems(
        ids: List<Int>
    ): Observable<Unit>

    /**
     * Get [CallLog.CallLogItem] items from the database
     */
    fun getCallLogItems(
        number: String
    ): Observable<List<CallLog.CallLogItem>>

    /**
     * Insert [CallLog.CallLogItem] items into the database
     */
    fun insertCallLogItems(
        items: List<CallLog.CallLogItem>
    ): Observable<Unit>
}
