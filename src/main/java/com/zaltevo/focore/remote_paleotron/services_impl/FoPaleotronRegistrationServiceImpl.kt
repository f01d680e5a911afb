package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote.model.registration.LicenseResponse
import com.zaltevo.focore.remote.model.registration.RegistrationRequest
import com.zaltevo.focore.remote.services.FoRegistrationService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import io.reactivex.Observable

/**
 * Implementation of FoRegistrationService that returns the response configured in PaleotronConfig, along with error simulation functionalities from PaleotronConfig.
 */
class FoPaleotronRegistrationServiceImpl(private val config: PaleotronConfig) : FoRegistrationService {

    override fun register(registrationRequest: RegistrationRequest): Observable<LicenseResponse> {
        // A configured error is delivered through the Observable's onError rather than thrown.
        // Otherwise the configured response is emitted once and the stream completes.
        return if (config.registrationError != null)
            Observable.error(config.registrationError)
        else
            Observable.just(config.getRegistrationResponseToReturn())
    }
}
