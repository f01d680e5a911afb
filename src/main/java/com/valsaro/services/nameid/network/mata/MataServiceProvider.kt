/*
 * Implements FoNeotronMataService as a pure pass-through: each suspend method picks a client,
 * calls its mataService() and returns that service's result as is. Nothing is cached or
 * transformed, and the only state is the three constructor properties.
 */
package com.valsaro.services.nameid.network.mata

import com.zaltevo.focore.remote_neotron.IFoRemoteNeotron
import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import java.util.HashMap

/**
 * Sends every Mata call to one of two Neotron clients, the alternate one whenever config.shouldMockMataService is
 * true.
 */
class MataServiceProvider(
    private var defaultNeotron: IFoRemoteNeotron,

    private var alternateNeotron: IFoRemoteNeotron,

    private var config: PaleotronConfig
) : FoNeotronMataService {
    /**
     * config.shouldMockMataService is read on every call, so changing it takes effect without rebuilding this
     * provider; arguments are passed through unchanged.
     */
    override suspend fun updateFeature(
        payload: FeatureRequestPayload,
        map: HashMap<String, Any>
    ) = if (config.shouldMockMataService) alternateNeotron.mataService().updateFeature(payload, map)
        else defaultNeotron.mataService().updateFeature(payload, map)

    /**
     * The phone number is forwarded as given, with no formatting or validation here.
     */
    override suspend fun getFeature(phoneNumber: String, map: HashMap<String, Any>) =
        if (config.shouldMockMataService) alternateNeotron.mataService().getFeature(phoneNumber, map)
        else defaultNeotron.mataService().getFeature(phoneNumber, map)

    /**
     * Exceptions from the chosen service reach the caller unchanged, and there is no fallback to
     * the other client.
     */
    override suspend fun deleteFeature(phoneNumber: String, map: HashMap<String, Any>) =
        if (config.shouldMockMataService) alternateNeotron.mataService().deleteFeature(phoneNumber, map)
        else defaultNeotron.mataService().deleteFeature(phoneNumber, map)

    /**
     * The flag is read per call, so two concurrent calls can reach different clients if it changes
     * in between.
     */
    override suspend fun getSupportedFeatures(map: HashMap<String, Any>) =
        if (config.shouldMockMataService) alternateNeotron.mataService().getSupportedFeatures(map)
        else defaultNeotron.mataService().getSupportedFeatures(map)

    /**
     * Each branch returns the same interface method's type, which the override's inferred return
     * type depends on.
     */
    override suspend fun getFeatures(map: HashMap<String, Any>) =
        if (config.shouldMockMataService) alternateNeotron.mataService().getFeatures(map)
        else defaultNeotron.mataService().getFeatures(map)
}
