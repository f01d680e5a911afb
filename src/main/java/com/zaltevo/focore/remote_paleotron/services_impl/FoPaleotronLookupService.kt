/*
 * Mock caller lookup backed by the in-process lookup database. On construction it seeds the
 * database from config.mockLookupResponses, and both lookup endpoints then read back a stored
 * LookupResponse keyed by phone number. A configured lookupError stops every method, seeding
 * included, with an Observable error.
 */
package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.services.FoNeotronLookupService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.zaltevo.focore.remote_paleotron.database_impl.Database

import io.reactivex.Observable

internal class FoPaleotronLookupService(
    private val config: PaleotronConfig
) : FoNeotronLookupService {

    /**
     * Runs at construction, so config.mockLookupResponses and lookupError are read when the
     * service is built.
     */
    init {
        insertLookupResponses(config.mockLookupResponses).subscribe({}, {})
    }

    /**
     * Add multiple [LookupResponse] objects to the internal database
     */
    fun insertLookupResponses(lookupResponses: List<LookupResponse>): Observable<Unit> {
        // This check also guards seeding, so a service built while lookupError is set stores
        // nothing, and the init block does not retry.
        val endpointError = config.lookupError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }
        return Database
            .instance
            .lookupItemDatabase()
            .insertLookupResponses(lookupResponses)
    }

    override fun lookupCallerName(
        version: Int,
        number: String,
        phoneNumber: String?,
        headers: HashMap<String, Any>
    ): Observable<LookupResponse> {
        val endpointError = config.lookupError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }
        // The lookup key is phoneNumber, which may be null; the number argument is not used.
        return Database
            .instance
            .lookupItemDatabase()
            .getLookupResponse(phoneNumber)
    }

    override fun lookupNumber(
        version: Int,
        countryCode: String?,
        phoneNumber: String?,
        headers: HashMap<String, Any>
    ): Observable<LookupResponse> {
        val endpointError = config.lookupError
        if (endpointError != null) {
            return Observable.error(endpointError)
        }
        // countryCode and version are ignored, so this returns the same stored response as
        // lookupCallerName for the same phoneNumber.
        return Database
            .instance
            .lookupItemDatabase()
            .getLookupResponse(phoneNumber)
    }
}
