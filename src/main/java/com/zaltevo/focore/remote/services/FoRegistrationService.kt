/*
 * Contract for sending a registration request and receiving the licence answer as an Observable
 * stream.
 */
package com.zaltevo.focore.remote.services

import com.zaltevo.focore.remote.model.registration.LicenseResponse
import com.zaltevo.focore.remote.model.registration.RegistrationRequest
import io.reactivex.Observable

interface FoRegistrationService {
    fun register(registrationRequest: RegistrationRequest): Observable<LicenseResponse>
}
