/*
 * Reads the service-instance token and its expiration date from the token answer. A missing field
 * stays empty, and the date is kept as a string.
 */
package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

data class ServiceInstanceToken(
    @SerializedName("instance-token")
    val instanceToken: InstanceToken = InstanceToken()
) {
    data class InstanceToken(
        @SerializedName("service-instance-token")
        val serviceInstanceToken: String = "",

        @SerializedName("expiration-date")
        val expirationDate: String = ""
    )
}
