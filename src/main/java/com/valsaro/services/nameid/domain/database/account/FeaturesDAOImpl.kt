/*
 * Stores account features and supported features in Realm. Each save replaces every existing row
 * of its type. Write methods open a Realm from the injected factory, change it inside a
 * transaction and close it. Some writes then notify the application that account features changed.
 * The list and single-record getters return objects from a Realm they leave open.
 */
package com.valsaro.services.nameid.domain.database.account

import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.UserStatus
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.model.account.AccountFeaturesRealmObject
import com.valsaro.services.nameid.model.account.SupportedFeaturesRealmObject
import com.valsaro.services.nameid.repository.mata.FeatureDAO
import io.realm.Realm
import io.realm.RealmResults
import java.util.Date

/**
 * getRealm is invoked once per method call, so a caller can supply its own Realm source.
 */
class FeaturesDAOImpl(private val getRealm: () -> Realm = { Realm.getDefaultInstance() }) : FeatureDAO {

    override suspend fun setFeaturesRefreshing(forceBasicUser: Boolean) {
        getRealm().use { realm ->
            realm.executeTransaction { applyForceBasicUser(forceBasicUser, it) }
        }
    }

    override fun getLastUpdated(): Date? {
        getRealm().use { realm ->
            val feature = realm.where(AccountFeaturesRealmObject::class.java)
                .findFirst()
            // Copies the time into a new Date so the value stays usable after the Realm closes.
            return feature?.lastUpdated?.let { Date(it.time) }
        }
    }

    override suspend fun saveUserStatus(status: UserStatus) {
        val accountFeatures = AccountFeaturesRealmObject.fromUserStatus(
            status,
            Date()
        )

        // The pending flags are carried over from the stored record, which is read before the
        // transaction; with no stored record, the new object keeps its own values.
        getRealm().use { realm ->
            realm.where(AccountFeaturesRealmObject::class.java)
                .findFirst()?.let { savedAccountFeatures ->

                    accountFeatures.isPending = savedAccountFeatures.isPending
                    accountFeatures.isPendingError = savedAccountFeatures.isPendingError
                }

            realm.executeTransaction { writeAccountFeatures(accountFeatures, it) }
            // The notification runs after the transaction commits, while the Realm is still open.
            MainApplication.onAccountFeaturesChanged()
        }
    }

    override fun getSupportedFeatures(): RealmResults<SupportedFeaturesRealmObject> {
        // The Realm opened here is not closed, so the returned live results stay usable by the
        // caller.
        return getRealm().where(SupportedFeaturesRealmObject::class.java).findAll()
    }

    override suspend fun getAccountFeatures(): RealmResults<AccountFeaturesRealmObject> {
        return getRealm().where(AccountFeaturesRealmObject::class.java).findAll()
    }

    override suspend fun setFeatureFlags(pending: Boolean, pendingError: Boolean) {
        getRealm().use { realm ->
            realm.executeTransaction { updatePendingFlags(pending, pendingError, it) }
        }
        // Notifies after the Realm is closed, even when no record existed to update.
        MainApplication.onAccountFeaturesChanged()
    }

    override fun getAccountFeature(): AccountFeaturesRealmObject? {
        return getRealm().where(AccountFeaturesRealmObject::class.java).findFirst()
    }

    override suspend fun saveSupportedFeatures(response: SupportedFeatureResponse) {
        val supportedFeaturesRealmObject =
            SupportedFeaturesRealmObject.fromSupportedFeaturesResponse(response)

        getRealm().use { realm ->
            realm.executeTransaction {
                writeSupportedFeatures(realm, supportedFeaturesRealmObject, it)
            }
        }
    }

    private fun writeAccountFeatures(
        accountFeaturesItem: AccountFeaturesRealmObject,
        realm: Realm
    ) {
        // Deleting all rows before inserting leaves at most one account features record.
        realm.delete(AccountFeaturesRealmObject::class.java)
        realm.insert(accountFeaturesItem)
    }

    private fun writeSupportedFeatures(
        outerRealm: Realm,
        supportedFeatures: SupportedFeaturesRealmObject,
        realm: Realm
    ) {
        realm.delete(SupportedFeaturesRealmObject::class.java)
        // The transaction passes its lambda the Realm it runs on, so both parameters refer to the
        // same instance.
        outerRealm.insert(supportedFeatures)
    }

    private fun updatePendingFlags(pending: Boolean, pendingError: Boolean, realm: Realm) {
        // With no stored record, both flag writes are skipped.
        val accountFeatures = realm.where(AccountFeaturesRealmObject::class.java).findFirst()
        accountFeatures?.isPending = pending
        accountFeatures?.isPendingError = pendingError
    }

    private fun applyForceBasicUser(forceBasicUser: Boolean, realm: Realm) {
        // With no stored record, the call changes nothing.
        realm.where(AccountFeaturesRealmObject::class.java).findFirst()?.forceBasicUser = forceBasicUser
    }
}
