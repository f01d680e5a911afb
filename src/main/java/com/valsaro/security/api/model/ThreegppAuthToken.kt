/*
 * Holds a Gson-mapped authentication response; hyphenated JSON keys map to fields that default to
 * zero or empty.
 */
package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

data class ThreegppAuthToken(
    @SerializedName("response-code")
    val responseCode: Int = 0,

    @SerializedName("app-token")
    val appToken: String = "",

    @SerializedName("message-id")
    val messageId: Int = 0,

    @SerializedName("aka-token")
    val akaToken: String = ""
)
