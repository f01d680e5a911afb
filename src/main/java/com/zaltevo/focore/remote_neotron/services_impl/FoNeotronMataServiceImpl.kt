/*
 * Manages features through FoNeotronMataApi using suspend functions instead of Observables, so
 * every call must run inside a coroutine or another suspend function. Each method awaits the
 * matching API call and returns its result directly, with no mapping or error handling here.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronMataApi
import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import com.zaltevo.focore.remote_neotron.model.mata.FeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService
import retrofit2.Response

internal class FoNeotronMataServiceImpl : FoNeotronMataService {

    /**
     * Obtained from FoRemote when the service is constructed and used by every method.
     */
    private val mataApi: FoNeotronMataApi =
        FoRemote.getService(FoNeotronMataApi::class.java)

    /**
     * Returning Response<Void> lets callers inspect the HTTP status, whereas getFeature and the
     * other body-returning calls give only the parsed body.
     */
    override suspend fun updateFeature(
        payload: FeatureRequestPayload,
        headers: HashMap<String, Any>
    ): Response<Void> {
        return mataApi.putFeature(payload, headers)
    }

    override suspend fun getFeature(
        featureId: String,
        headers: HashMap<String, Any>
    ): FeatureResponse {
        return mataApi.getFeature(featureId, headers)
    }

    override suspend fun deleteFeature(
        featureId: String,
        headers: HashMap<String, Any>
    ): Response<Void> {
        return mataApi.deleteFeature(featureId, headers)
    }

    /**
     * Needs only the headers; no identifier narrows this request, and the same holds for
     * getFeatures.
     */
    override suspend fun getSupportedFeatures(headers: HashMap<String, Any>): SupportedFeatureResponse {
        return mataApi.getSupportedFeatures(headers)
    }

    override suspend fun getFeatures(headers: HashMap<String, Any>): FeatureResponse {
        return mataApi.getFeatures(headers)
    }
}
