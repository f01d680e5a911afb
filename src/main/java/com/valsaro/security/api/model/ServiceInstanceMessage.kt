/*
 * Reads the service instance out of the provisioning answer's JSON.
 */
package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

data class ServiceInstanceMessage(
    @SerializedName("service-instance")
    val serviceInstance: ServiceInstance = ServiceInstance()
)
