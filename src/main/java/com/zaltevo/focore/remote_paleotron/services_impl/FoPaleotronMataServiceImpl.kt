package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import com.zaltevo.focore.remote_neotron.model.mata.FeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.UserStatus
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper.MataRealmMapper
import retrofit2.Response

/**
 * Implementation of FoNeotronMataService that
 * provides feature data from MataRealmMapper with error simulation functionalities (defined in PaleotronConfig).
 * | [PaleotronConfig.mataError] | x |
 *
 */
class FoPaleotronMataServiceImpl(val config: PaleotronConfig) : FoNeotronMataService {
    /**
     * updateFeature and deleteFeature are not implemented and throw NotImplementedError when
     * called.
     */
    override suspend fun updateFeature(payload: FeatureRequestPayload, headers: HashMap<String, Any>): Response<Void> =
        TODO()

    /**
     * Mimic success/error responses from a backend for the Feature call.
     *
     * @param featureName the feature name
     * @param headers map of key value pairs
     */
    override suspend fun getFeature(featureName: String, headers: HashMap<String, Any>): FeatureResponse {
        // A configured error is thrown instead of returning data, so the caller fails as it would
        // on a real backend failure.
        if (config.mataError != null) {
            throw config.mataError!!
        }

        // Feature data comes from MataRealmMapper, looked up by the given name.
        val features = MataRealmMapper.getMataFeature(featureName)
        // Status values are taken from PaleotronConfig, and the second argument is always an empty
        // list.
        return FeatureResponse(
            UserStatus(
                config.getLifeStatus(),
                config.getDynamicStatus(),
                config.getLifeStatusSync(),
                config.getDynamicStatusSync(),
                features
            ),
            emptyList()
        )
    }

    override suspend fun deleteFeature(updatedAt: String, headers: HashMap<String, Any>): Response<Void> =
        TODO()

    /**
     * Mimic success/error responses from a backend for the supported Features call.
     *
     * @param headers map of key value pairs
     */
    override suspend fun getSupportedFeatures(headers: HashMap<String, Any>): SupportedFeatureResponse {
        // The feature-call error setting is shared by getFeature, getFeatures and
        // getSupportedFeatures, so one setting fails all three.
        if (config.mataError != null) {
            throw config.mataError!!
        }

        val supportedFeatures = MataRealmMapper.getSupportedMataFeatures()
        return SupportedFeatureResponse(supportedFeatures)
    }

    /**
     * Mimic success/error responses from a backend for the Features call.
     *
     * @param headers map of key value pairs
     */
    override suspend fun getFeatures (headers: HashMap<String, Any>): FeatureResponse {
        if (config.mataError != null) {
            throw config.mataError!!
        }

        // Unlike getFeature, this returns every stored feature rather than one looked up by name.
        val features = MataRealmMapper.getMataFeatures()
        return FeatureResponse(
            UserStatus(
                config.getLifeStatus(),
                config.getDynamicStatus(),
                config.getLifeStatusSync(),
                config.getDynamicStatusSync(),
                features
            ),
            emptyList()
        )
    }
}
