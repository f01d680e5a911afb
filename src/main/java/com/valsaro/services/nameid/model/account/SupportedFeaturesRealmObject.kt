/*
 * Stores a supported-features response in Realm as one JSON string and parses it back with Gson on
 * each read.
 */
package com.valsaro.services.nameid.model.account

import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedMataFeature
import com.google.gson.Gson

import io.realm.RealmObject

/**
 * The default value for features gives Realm the no-argument constructor it needs.
 */
open class SupportedFeaturesRealmObject(
        var features: String = ""
): RealmObject() {
    fun toSupportedFeatures(): List<SupportedMataFeature> = toSupportedFeaturesResponse().features

    /**
     * Each call builds a new Gson and parses the stored JSON again; nothing is cached.
     */
    fun toSupportedFeaturesResponse(): SupportedFeatureResponse =
            Gson().fromJson(features, SupportedFeatureResponse::class.java)

    companion object {
        fun fromSupportedFeaturesResponse(response: SupportedFeatureResponse) =
                SupportedFeaturesRealmObject(Gson().toJson(response))
    }
}
