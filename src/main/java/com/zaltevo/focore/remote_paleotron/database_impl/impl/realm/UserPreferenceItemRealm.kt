/*
 * Each function opens its own Realm on the paleotron configuration and closes it through use,
 * copying results out with copyFromRealm before the close so callers get detached objects. Writes
 * run inside executeTransaction. createPreferenceTransaction returns the transaction id by which
 * getPreferenceStatus later finds the batch.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.realm

import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.database_impl.model.UserPreferenceItemRealmObject
import com.zaltevo.focore.remote_paleotron.database_impl.model.UserPreferenceStatusRealmObject
import com.zaltevo.focore.remote_paleotron.utils.PaleotronUtils
import io.realm.Realm
import io.realm.RealmList
import java.util.UUID

/**
 * Keeps the block/allow list entries and the outcome of each posted batch in the local database.
 * Entries are found by their userPrefId alone.
 */
internal object UserPreferenceItemRealm {

    private fun open() = Realm.getInstance(FoRemotePaleotron.getRealmConfiguration())

    /**
     * Matches on transactionId only. An unknown id gives null.
     */
    internal fun getPreferenceStatus(number: String?, transactionId: String?): UserPreferenceStatusRealmObject? =
        open().use { realm ->
            realm.where(UserPreferenceStatusRealmObject::class.java).equalTo("transactionId", transactionId)
                .findFirst()?.let { realm.copyFromRealm(it) }
        }

    internal fun deletePreference(number: String?, prefId: String): Boolean = open().use { realm ->
        var deleted = false
        // The result is set inside the transaction and read after it. deleteAllFromRealm reports
        // false when nothing matched.
        realm.executeTransaction { database ->
            deleted = database.where(UserPreferenceItemRealmObject::class.java).equalTo("id", prefId)
                .findAll().deleteAllFromRealm()
        }
        deleted
    }

    internal fun updatePreference(number: String?, prefId: String, disposition: Int): Boolean = open().use { realm ->
        var updated = false
        // Changes to the managed item are saved when the transaction commits. An unknown id leaves
        // updated false.
        realm.executeTransaction { database ->
            database.where(UserPreferenceItemRealmObject::class.java).equalTo("id", prefId).findFirst()?.let { item ->
                item.disposition = disposition
                item.updatedDts = PaleotronUtils.utcTimestamp()
                updated = true
            }
        }
        updated
    }

    /** A null commEvent or userPrefId does not narrow the result. */
    internal fun getPreferenceItems(number: String?, commEvent: Int?, userPrefId: String?): List<UserPreferenceItemRealmObject> =
        open().use { realm ->
            val query = realm.where(UserPreferenceItemRealmObject::class.java)
            // Both conditions go onto the same query object, so they combine as AND. With both
            // null, every entry is returned.
            commEvent?.let { query.equalTo("commEvent", it) }
            userPrefId?.let { query.equalTo("id", it) }
            realm.copyFromRealm(query.findAll())
        }

    /**
     * Stores each item under a new userPrefId and records the batch as successful under a new
     * transaction id, which is returned.
     */
    internal fun createPreferenceTransaction(items: List<UserPreferenceItemRealmObject>): String {
        // One timestamp for the whole batch, so every item gets the same updatedDts.
        val timestamp = PaleotronUtils.utcTimestamp()
        // New ids are assigned before saving, so any id the caller set is replaced.
        items.forEach { item ->
            item.id = UUID.randomUUID().toString()
            item.updatedDts = timestamp
        }
        val status = UserPreferenceStatusRealmObject(
            UUID.randomUUID().toString(),
            RealmList<UserPreferenceItemRealmObject>().apply { addAll(items) }
        )
        // Inserting the status also stores its items through the RealmList.
        open().use { realm -> realm.executeTransaction { database -> database.insertOrUpdate(status) } }
        // Read from the unmanaged object, which stays usable after the Realm closes.
        return status.transactionId
    }
}
