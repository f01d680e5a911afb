/*
 * Implements FoRegistrationService by passing registration calls through to an API interface
 * obtained from FoRemote. Construction asks FoRemote for both API interfaces, so FoRemote must be
 * able to supply them when an instance is created. register returns that API's Observable
 * unchanged.
 */
package com.zaltevo.focore.remote.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote.definitions.FoLicenseApi
import com.zaltevo.focore.remote.definitions.FoRegistrationApi
import com.zaltevo.focore.remote.model.registration.LicenseResponse
import com.zaltevo.focore.remote.model.registration.RegistrationRequest
import com.zaltevo.focore.remote.services.FoRegistrationService

import io.reactivex.Observable

class RegistrationServiceImpl : FoRegistrationService {

    private val licenseApi: FoLicenseApi
    private val registrationApi: FoRegistrationApi

    /**
     * Both fields are assigned here rather than at declaration, so each instance binds to whatever
     * FoRemote holds at construction.
     */
    init {
        val remote = FoRemote
        this.licenseApi = remote.getService(FoLicenseApi::class.java)
        this.registrationApi = remote.getService(FoRegistrationApi::class.java)
    }

    override fun register(registrationRequest: RegistrationRequest): Observable<LicenseResponse> =
        registrationApi.register(registrationRequest)
}
