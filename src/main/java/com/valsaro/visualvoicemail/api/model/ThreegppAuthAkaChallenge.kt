package com.valsaro.visualvoicemail.api.model

import com.google.gson.annotations.SerializedName

/**
 * The answer to the first EAP-AKA request: 1003 with the challenge (Base64) for the SIM.
 */
data class ThreegppAuthAkaChallenge(
    @SerializedName("response-code")
    val responseCode: Int = 0,

    @SerializedName("aka-challenge")
    val akaChallenge: String = ""
)
