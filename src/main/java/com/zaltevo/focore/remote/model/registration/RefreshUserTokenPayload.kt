/*
 * Holds the token and apk strings that Gson writes under "token" and "apk" for a token refresh,
 * with both defaulting to null. Each toString call builds a new pretty-printing Gson and returns
 * this object as JSON.
 */
package com.zaltevo.focore.remote.model.registration

import com.zaltevo.focore.remote.model.BasePayload
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RefreshUserTokenPayload(
    @Expose
    @SerializedName("token")
    var token: String? = null,

    @SerializedName("apk")
    @Expose
    var apk: String? = null,

    ) : BasePayload() {

    override fun toString(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(this)
    }

}
