/*
 * Models one stored caller preference as the server returns it, with Gson mapping each JSON key
 * onto a renamed Kotlin property. Being Serializable lets whole items be written with Java
 * serialization.
 */
package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserPreferenceItem(
    @Expose
    @SerializedName("userPrefId")
    val id: String,
    @Expose
    @SerializedName("callerNumber")
    val number: String,
    @Expose
    @SerializedName("callerName")
    val name: String,
    @Expose
    @SerializedName("commEventType")
    val commEvent: Int,
    @Expose
    @SerializedName("prefUpdateDts")
    val updatedDts: String,
    @Expose
    @SerializedName("preferenceDisposition")
    val disposition: Int
) : Serializable
