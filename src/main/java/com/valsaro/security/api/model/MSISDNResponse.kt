/*
 * Read from the getMSISDN answer. A field missing from the JSON stays 0 or empty.
 */
package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

data class MSISDNResponse(
    @SerializedName("response-code")
    val responseCode: Int = 0,

    @SerializedName("msisdn")
    val msisdn: String = "",

    @SerializedName("service-id")
    val serviceId: String = ""
)
