/*
 * Adapts call log items between the domain CallLog.CallLogItem model and the Realm-backed
 * CallLogItemRealmObject store, exposing the CallLogItemDatabase operations as RxJava Observables.
 * Each operation wraps one CallLogItemRealm call in Observable.fromCallable. The store work
 * therefore runs only when a subscriber arrives and is repeated for each subscription. Two
 * field-by-field converters carry data in each direction.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_paleotron.database_impl.impl.realm.CallLogItemRealm
import com.zaltevo.focore.remote_paleotron.database_impl.model.CallLogItemRealmObject
import com.zaltevo.focore.remote_paleotron.database_interface.CallLogItemDatabase
import io.reactivex.Observable

internal object CallLogItemRealmMapper: CallLogItemDatabase {
    /**
     * The query by number and the conversion both run inside the callable. A subscriber sees the
     * items as they were at subscription time, and a store exception arrives as onError.
     */
    override fun getCallLogItems(number: String): Observable<List<CallLog.CallLogItem>> =
        Observable.fromCallable {
            CallLogItemRealm.getItems(number).map(::toCallLogItem)
        }

    /**
     * Converts the whole list before saving, so every item is turned into a Realm object first. A
     * subscription that never happens means nothing is saved.
     */
    override fun insertCallLogItems(list: List<CallLog.CallLogItem>): Observable<Unit> =
        Observable.fromCallable {
            CallLogItemRealm.saveItems(list.map(::toCallLogItemRealmObject))
        }

    /**
     * Rows are matched by their controlNumber, not by id or number.
     */
    override fun deleteCallLogItems(controlNumbers: List<Int>): Observable<Unit> =
                Observable.fromCallable {
                    CallLogItemRealm.removeByControlNumbers(controlNumbers)
                }

    /**
     * Copies the ten fields one to one. When a field is added to either model, this and
     * toCallLogItem must both be updated or the field is silently dropped on a round trip.
     */
    internal fun toCallLogItemRealmObject(callLog: CallLog.CallLogItem): CallLogItemRealmObject =
                        CallLogItemRealmObject(
                            name = callLog.name,
                            number = callLog.number,
                            type = callLog.type,
                            disposition = callLog.disposition,
                            dts = callLog.dts,
                            id = callLog.id,
                            controlNumber = callLog.controlNumber,
                            bucketId = callLog.bucketId,
                            dispositionReason = callLog.dispositionReason,
                            callerVerified = callLog.callerVerified
                        )


    /**
     * Exact inverse of toCallLogItemRealmObject, using the same ten fields.
     */
    internal fun toCallLogItem(realmItem: CallLogItemRealmObject): CallLog.CallLogItem =
                        CallLog.CallLogItem(
                            name = realmItem.name,
                            number = realmItem.number,
                            type = realmItem.type,
                            disposition = realmItem.disposition,
                            dts = realmItem.dts,
                            id = realmItem.id,
                            controlNumber = realmItem.controlNumber,
                            bucketId = realmItem.bucketId,
                            dispositionReason = realmItem.dispositionReason,
                            callerVerified = realmItem.callerVerified
                        )

}
