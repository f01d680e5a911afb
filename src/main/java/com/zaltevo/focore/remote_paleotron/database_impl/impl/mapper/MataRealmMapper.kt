/*
 * Serves feature records from a MataFeatureRealm store as domain objects through suspend functions
 * for MataDatabase. One store instance is shared by every call. Each query result is mapped either
 * to MataFeature, which keeps every stored field, or to SupportedMataFeature, which carries a
 * fixed list of subscription types.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature
import com.zaltevo.focore.remote_neotron.model.mata.SupportedMataFeature
import com.zaltevo.focore.remote_paleotron.database_impl.impl.realm.MataFeatureRealm
import com.zaltevo.focore.remote_paleotron.database_impl.model.MataFeatureRealmObject
import com.zaltevo.focore.remote_paleotron.database_interface.MataDatabase
import kotlinx.coroutines.Dispatchers

object MataRealmMapper : MataDatabase {
    /**
     * Created once, given Dispatchers.IO, and reused by all three queries for the lifetime of the
     * object.
     */
    private val featureRealm: MataFeatureRealm = MataFeatureRealm(Dispatchers.IO)

    /**
     * A single code can still yield a list. No match maps to an empty list.
     */
    override suspend fun getMataFeature(code: String): List<MataFeature> =
        toMataFeatures(featureRealm.getFeature(code))

    override suspend fun getMataFeatures(): List<MataFeature> =
        toMataFeatures(featureRealm.getFeatures())

    /**
     * Reads the same records as getMataFeatures and only changes the output shape.
     */
    override suspend fun getSupportedMataFeatures(): List<SupportedMataFeature> =
        toSupportedMataFeatures(featureRealm.getFeatures())

    /**
     * Copies eight fields, including the per-feature subscriptionType, status, updatable and
     * trialDaysLeft.
     */
    fun toMataFeature(realmObject: MataFeatureRealmObject): MataFeature {
        return MataFeature(
            code = realmObject.code,
            description = realmObject.description,
            subscriptionType = realmObject.subscriptionType,
            updatable = realmObject.updatable,
            trialDaysLeft = realmObject.trialDaysLeft,
            status = realmObject.status,
            bundled = realmObject.bundled,
            includedFeatures = realmObject.includedFeatures
        )
    }

    fun toMataFeatures(realmList: List<MataFeatureRealmObject>): List<MataFeature> {
        return realmList.map { toMataFeature(it) }
    }

    fun toSupportedMataFeature(realmObject: MataFeatureRealmObject): SupportedMataFeature {
        // Drops subscriptionType, updatable, trialDaysLeft and status. Every feature receives the
        // same three subscription types, whatever its stored subscriptionType is.
        return SupportedMataFeature(
            code = realmObject.code,
            description = realmObject.description,
            // TODO: don't hard code this list
            supportedSubscriptionTypes = listOf("FREE", "TRIAL", "PREMIUM"),
            bundled = realmObject.bundled,
            includedFeatures = realmObject.includedFeatures
        )
    }

    /**
     * The output keeps the order and size of the store result.
     */
    fun toSupportedMataFeatures(realmList: List<MataFeatureRealmObject>): List<SupportedMataFeature> {
        return realmList.map { toSupportedMataFeature(it) }
    }
}
