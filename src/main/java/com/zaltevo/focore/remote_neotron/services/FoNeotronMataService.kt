/*
 * Declares feature calls as suspend functions for coroutines rather than Observables, taking only
 * a header map plus a feature name or body, with no version or token parameter. Every return type
 * is nullable, so callers must handle a null result.
 */
package com.zaltevo.focore.remote_neotron.services

import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import com.zaltevo.focore.remote_neotron.model.mata.FeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse

import java.util.HashMap

import retrofit2.Response

interface FoNeotronMataService {

    /**
     * Writes a FeatureRequestPayload; like deleteFeature, it yields only status and headers.
     */
    suspend fun updateFeature(
        body: FeatureRequestPayload,
        headers: HashMap<String, Any>
    ): Response<Void>?

    suspend fun getFeature(
        featureName: String,
        headers: HashMap<String, Any>
    ): FeatureResponse?

    suspend fun deleteFeature(
        featureName: String,
        headers: HashMap<String, Any>
    ): Response<Void>?

    suspend fun getSupportedFeatures(
        headers: HashMap<String, Any>
    ): SupportedFeatureResponse?

    suspend fun getFeatures(
        headers: HashMap<String, Any>
    ): FeatureResponse?
}
