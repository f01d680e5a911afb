/*
 * Declares feature and user-status access: cached getters return nullable snapshots, flow getters
 * take forceRefresh, and writes suspend and report a MataResult.
 */
package com.valsaro.services.nameid.domain.usecase

import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.model.account.PendingStatus
import java.util.Date
import kotlinx.coroutines.flow.Flow

interface FeaturesRepository {
    fun getCachedFeatures(): SupportedFeatureResponse?
    fun getSupportedFeatures(forceRefresh: Boolean): Flow<SupportedFeatureResponse>
    suspend fun setPendingStatus(pendingStatus: PendingStatus)
    suspend fun setPreferredState(state: Boolean)
    fun getLastUpdated(): Date?
    fun getCachedUserStatus(): MataUserStatus?
    suspend fun putFeature(
        featureName: String,
        featureValue: String,
        meta: String? = null
    ): MataResult<Unit>
    suspend fun deleteFeature(
        featureName: String,
        featureValue: String? = null
    ): MataResult<Unit>
    /**
     * Every parameter has a default, so callers may omit the msisdn, the refresh flag and the
     * pending status.
     */
    fun getUserStatusFlow(
        msisdn: String = "",
        forceRefresh: Boolean = false,
        pendingStatus: PendingStatus? = null
    ): Flow<MataUserStatus>
}
