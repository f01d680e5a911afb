package com.zaltevo.focore.remote_paleotron.database_interface

import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse

import io.reactivex.Observable

/**
 * Both lookup endpoints read this by phoneNumber alone. Country code and account number play no
 * part.
 */
interface LookupItemDatabase {
    /**
     * Get [LookupResponse] item from the database
     *
     * [number] may be null
     */
    fun getLookupResponse(number: String?): Observable<LookupResponse>


    /**
     * Add [LookupResponse] items into the database
     */
    fun insertLookupResponses(
        lookupResponses: List<LookupResponse>
    ): Observable<Unit>
}
