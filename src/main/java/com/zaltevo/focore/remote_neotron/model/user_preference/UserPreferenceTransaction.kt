/*
 * Carries the transactionId the server returns for a bulk submission, the kind of value
 * getUserPreferenceStatus accepts.
 */
package com.zaltevo.focore.remote_neotron.model.user_preference

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserPreferenceTransaction(
    @Expose
    @SerializedName("transactionId")
    val transactionId: String
) : Serializable
