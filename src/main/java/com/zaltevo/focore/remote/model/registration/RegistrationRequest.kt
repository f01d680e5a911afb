/*
 * Pairs a registration payload with the user object as the body Gson writes under "payload" and
 * "user". Both default to null, and toString returns the body as pretty-printed JSON, built with a
 * new Gson on every call.
 */
package com.zaltevo.focore.remote.model.registration

import com.zaltevo.focore.remote.model.UserObject
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RegistrationRequest(
    @SerializedName("payload")
    @Expose
    var payload: RegistrationPayload? = null,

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
