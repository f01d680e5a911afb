/*
 * Declares the data-access contract for account feature data. Reads cover the last update date and
 * the stored supported-feature and account-feature Realm results. Writes take user status and
 * supported-feature responses and set the refreshing and pending flags, all as suspend functions.
 */
package com.valsaro.services.nameid.repository.mata

import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.UserStatus
import com.valsaro.services.nameid.model.account.AccountFeaturesRealmObject
import com.valsaro.services.nameid.model.account.SupportedFeaturesRealmObject
import io.realm.RealmResults
import java.util.Date

interface FeatureDAO {
    fun getLastUpdated(): Date?
    fun getSupportedFeatures(): RealmResults<SupportedFeaturesRealmObject>
    suspend fun saveUserStatus(userStatus: UserStatus)
    suspend fun saveSupportedFeatures(response: SupportedFeatureResponse)
    suspend fun setFeaturesRefreshing(isRefreshing: Boolean)
    /**
     * Unlike getSupportedFeatures, this read suspends, so it must be called from a coroutine.
     */
    suspend fun getAccountFeatures(): RealmResults<AccountFeaturesRealmObject>
    /**
     * This single-object read does not suspend and may return null.
     */
    fun getAccountFeature(): AccountFeaturesRealmObject?
    suspend fun setFeatureFlags(pending: Boolean, pendingError: Boolean)
}
