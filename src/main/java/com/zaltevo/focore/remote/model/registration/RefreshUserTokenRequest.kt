/*
 * Pairs a refresh payload with the user object as the body Gson writes under "payload" and "user".
 * Either field may be null, and toString returns the whole body as pretty-printed JSON from a
 * fresh Gson instance.
 */
package com.zaltevo.focore.remote.model.registration

import com.zaltevo.focore.remote.model.UserObject
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RefreshUserTokenRequest(
    @SerializedName("payload")
    @Expose
    var payload: RefreshUserTokenPayload? = null,

    @SerializedName("user")
    @Expose
    var user: UserObject? = null
) : Serializable {

    override fun toString(): String {
        return GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(this)
    }
}
