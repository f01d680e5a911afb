/*
 * Holds a service instance token with its MSISDN, response code and expiration date as Gson maps
 * them from hyphenated JSON fields; equals, hashCode and toString each cover all four fields.
 */
package com.valsaro.security.model

import com.google.gson.annotations.SerializedName

class SITToken(@SerializedName("response-code") var responseCode: Int? = null,
               @SerializedName("msisdn") val msisdn: String = "",
               @SerializedName("service-instance-token") val serviceInstanceToken: String = "",
               @SerializedName("expiration-date") val expirationDate: String = "") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SITToken) return false

        if (responseCode != other.responseCode) return false
        if (msisdn != other.msisdn) return false
        if (serviceInstanceToken != other.serviceInstanceToken) return false
        // The expiration date is compared as raw text, so one instant written in two formats
        // counts as unequal.
        if (expirationDate != other.expirationDate) return false

        return true
    }

    override fun hashCode(): Int {
        // A null responseCode hashes to 0, and each later field is folded in as 31 times the
        // running result plus its own hash.
        var result = responseCode.hashCode()
        result = 31 * result + msisdn.hashCode()
        result = 31 * result + serviceInstanceToken.hashCode()
        result = 31 * result + expirationDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "SITToken(responseCode=$responseCode, msisdn=$msisdn, " +
                "serviceInstanceToken=$serviceInstanceToken, " +
                "expirationDate=$expirationDate)"
    }

}
