/*
 * Resolves caller names and numbers for an account through a FoNeotronActivityLogApi that is
 * obtained once from FoRemote when the service is built. Both methods return the API's
 * LookupResponse stream unchanged.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronActivityLogApi
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.services.FoNeotronLookupService
import io.reactivex.Observable

class FoNeotronLookupServiceImpl : FoNeotronLookupService {

    private val activityLogApi: FoNeotronActivityLogApi =
        FoRemote.getService(FoNeotronActivityLogApi::class.java)

    /**
     * Requires a non-null number. The optional userId is forwarded to the API's lookup call.
     */
    override fun lookupCallerName(
        accountId: Int,
        number: String,
        userId: String?,
        headers: HashMap<String, Any>
    ): Observable<LookupResponse> {
        return activityLogApi.lookup(accountId, number, userId, headers)
    }

    /**
     * Calls lookupWithFlag with the lookup argument ahead of number. Both may be null and are
     * passed as given.
     */
    override fun lookupNumber(
        accountId: Int,
        lookup: String?,
        number: String?,
        headers: HashMap<String, Any>
    ): Observable<LookupResponse> {
        return activityLogApi.lookupWithFlag(accountId, lookup, number, headers)
    }
}
