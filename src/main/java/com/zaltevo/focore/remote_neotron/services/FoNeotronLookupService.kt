/*
 * Declares two lookups of a phone number, both returning a LookupResponse through an Observable.
 */
package com.zaltevo.focore.remote_neotron.services

import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse

import io.reactivex.Observable

import java.util.HashMap

interface FoNeotronLookupService {

    fun lookupNumber(
        version: Int,
        token: String?,
        number: String?,
        headers: HashMap<String, Any>
    ): Observable<LookupResponse>

    /**
     * Differs from lookupNumber only in requiring a non-null token.
     */
    fun lookupCallerName(
        version: Int,
        token: String,
        number: String?,
        headers: HashMap<String, Any>
    ): Observable<LookupResponse>
}
