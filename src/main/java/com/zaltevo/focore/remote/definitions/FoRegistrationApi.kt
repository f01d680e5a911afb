/*
 * Declares the Retrofit call that posts a RegistrationRequest body to the path register, relative
 * to the bound base URL, and emits the decoded LicenseResponse.
 */
package com.zaltevo.focore.remote.definitions

import com.zaltevo.focore.remote.model.registration.LicenseResponse
import com.zaltevo.focore.remote.model.registration.RegistrationRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Bound to RemoteConfig.registrationUrl.
 */
interface FoRegistrationApi {
    @POST("register")
    fun register(@Body registrationRequest: RegistrationRequest): Observable<LicenseResponse>
}
