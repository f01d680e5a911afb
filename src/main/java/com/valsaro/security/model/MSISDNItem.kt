/*
 * Holds an MSISDN and its response code as Gson maps them from the response-code and msisdn JSON
 * fields, with equality, hashing and text form over both fields.
 */
package com.valsaro.security.model

import com.google.gson.annotations.SerializedName

class MSISDNItem(@SerializedName("response-code") var responseCode: Int? = null,
                 @SerializedName("msisdn") val msisdn: String = "") {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MSISDNItem) return false

        if (responseCode != other.responseCode) return false
        if (msisdn != other.msisdn) return false

        return true
    }

    override fun hashCode(): Int {
        // A null responseCode hashes to 0 through Kotlin's nullable hashCode extension, so equal
        // items still share a hash.
        var result = responseCode.hashCode()
        result = 31 * result + msisdn.hashCode()
        return result
    }

    override fun toString(): String {
        return "MSISDNItem(responseCode=$responseCode, msisdn=$msisdn)"
    }

}
