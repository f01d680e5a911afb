package com.zaltevo.focore.remote_neotron.model.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The state of the caller-ID features of a line: its status, the categories it blocks and the sizes
 * of its block and allow lists.
 */
class FeatureState(
    @Expose
    @SerializedName("status")
    val status: String? = null,
    @Expose
    @SerializedName("blockedCategories")
    val blockedCategories: List<Int> = emptyList(),
    @Expose
    @SerializedName("blockListCount")
    val blockListCount: Int = 0,
    @Expose
    @SerializedName("allowListCount")
    val allowListCount: Int = 0
) : Serializable
