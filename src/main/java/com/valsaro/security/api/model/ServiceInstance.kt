package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * A service instance: sent in the token request and read from the provisioning answer.
 */
data class ServiceInstance(
    @SerializedName("service-name")
    val serviceName: String = "",

    @SerializedName("ticket")
    val ticket: String = ""
)
