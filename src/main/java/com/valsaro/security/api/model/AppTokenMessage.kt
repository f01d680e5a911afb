package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

/**
 * The first element of each devices answer; 1000 means the step succeeded.
 */
data class AppTokenMessage(
    @SerializedName("response-code")
    val responseCode: Int = 0
)
