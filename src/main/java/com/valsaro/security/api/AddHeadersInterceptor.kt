package com.valsaro.security.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers every devices request carries: JSON is accepted, and the service is named.
 */
class AddHeadersInterceptor(private val serviceName: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("X-Service-Name", serviceName)
                .build()
        )
}
