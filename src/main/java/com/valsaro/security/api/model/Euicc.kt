/*
 * The euicc of an EsimDevice as JSON: its slot index and iccid.
 */
package com.valsaro.security.api.model

import com.google.gson.annotations.SerializedName

data class Euicc(
    @SerializedName("slot-index")
    val slotIndex: Int,

    @SerializedName("iccid")
    val iccid: String
)
