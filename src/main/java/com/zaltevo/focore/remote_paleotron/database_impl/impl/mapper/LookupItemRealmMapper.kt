/*
 * Stores and restores caller lookup results through LookupItemRealm for LookupItemDatabase,
 * wrapping each store call in Observable.fromCallable so the work runs on subscription. Reads map
 * a stored item to a LookupResponse, and writes map responses to Realm objects before saving them
 * together. A lookup with no stored item still emits a placeholder response instead of completing
 * empty.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper

import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_paleotron.database_impl.impl.realm.LookupItemRealm
import com.zaltevo.focore.remote_paleotron.database_impl.model.LookupItemRealmObject
import com.zaltevo.focore.remote_paleotron.database_interface.LookupItemDatabase
import io.reactivex.Observable

internal object LookupItemRealmMapper : LookupItemDatabase {
    // A missing item is mapped inside the callable, since the callable itself must not return null
    override fun getLookupResponse(number: String?): Observable<LookupResponse> =
        Observable.fromCallable {
            // When no item is stored, the result is a LookupResponse whose name is "not found" and
            // whose other fields take the constructor's defaults. Callers detect a miss by that
            // name.
            LookupItemRealm.getLookupItem(number)
                ?.let { interceptedLookupItem -> toLookupResponse(interceptedLookupItem) }
                ?: LookupResponse(name = "not found")
        }

    override fun insertLookupResponses(lookupItems: List<LookupResponse>): Observable<Unit> =
        Observable.fromCallable {
            // Converts all items before the save call, so the whole batch reaches the store in one
            // saveLookupItems call.
            LookupItemRealm.saveLookupItems(lookupItems
                .map { LookupItemRealmMapper.toLookupItemRealmObject(it) })
        }

    /**
     * Copies seven fields one to one, and toLookupResponse must mirror this set.
     */
    internal fun toLookupItemRealmObject(lookupResponse: LookupResponse): LookupItemRealmObject =
        LookupItemRealmObject(
            bucketId = lookupResponse.bucketId,
            number = lookupResponse.number,
            name = lookupResponse.name,
            type = lookupResponse.type,
            spamScore = lookupResponse.spamScore,
            carrierName = lookupResponse.carrierName,
            lineType = lookupResponse.lineType,
        )

    internal fun toLookupResponse(realmItem: LookupItemRealmObject): LookupResponse =
        LookupResponse(
            bucketId = realmItem.bucketId,
            number = realmItem.number,
            name = realmItem.name,
            type = realmItem.type,
            spamScore = realmItem.spamScore,
            carrierName = realmItem.carrierName,
            lineType = realmItem.lineType,
        )

}
