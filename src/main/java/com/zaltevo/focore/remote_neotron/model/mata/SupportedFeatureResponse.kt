/*
 * The features that can be put on the account, or an empty list when the key is absent.
 */
package com.zaltevo.focore.remote_neotron.model.mata

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportedFeatureResponse(
    @Expose
    @SerializedName("features")
    val features: List<SupportedMataFeature> = emptyList()
)
