/*
 * Holds a refreshed token and its lifetime, which Gson reads from "token" and "tokenTTL". toString
 * returns the object as pretty-printed JSON.
 */
package com.zaltevo.focore.remote.model.registration

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RefreshUserTokenResponse(
    @Expose
    @SerializedName("token")
    var token: String? = null,

    @Expose
    @SerializedName("tokenTTL")
    var tokenTtl: Int? = null
) : Serializable {

    override fun toString(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(this)
    }

    /**
     * Changes this instance in place and returns it, so it can be chained as
     * response.withToken(t).withTokenTTL(ttl).
     */
    fun withToken(token: String): RefreshUserTokenResponse {
        this.token = token
        return this
    }

    /**
     * Passing null clears any TTL that was set earlier.
     */
    fun withTokenTTL(tokenTTL: Int?): RefreshUserTokenResponse {
        this.tokenTtl = tokenTTL
        return this
    }
}
