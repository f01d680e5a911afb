package com.zaltevo.focore.remote_neotron.model.activity_log

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The control numbers of the call log items to remove.
 */
class CallLogDeleteRequest(
    @Expose
    @SerializedName("controlNumbers")
    val controlNumbers: List<Int>? = null
)
