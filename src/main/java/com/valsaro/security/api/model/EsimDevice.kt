/*
 * The device part of a ServiceItem, sent only for an eSIM.
 */
package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

data class EsimDevice(
    @SerializedName("eid")
    val eid: String,

    @SerializedName("euicc")
    val euicc: Euicc
)
