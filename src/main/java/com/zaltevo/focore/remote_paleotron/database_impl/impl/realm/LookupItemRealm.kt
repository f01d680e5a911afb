package com.zaltevo.focore.remote_paleotron.database_impl.impl.realm

import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.database_impl.model.LookupItemRealmObject
import io.realm.Realm

/**
 * Interacts with Realm to access data from the local database
 */
internal object LookupItemRealm {

    /**
     * Gets a single lookup item by number
     */
    internal fun getLookupItem(number: String?): LookupItemRealmObject? {
        // Only the first match is returned, detached so it outlives the closed instance. The
        // result is null when nothing matches.
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            return realm.where(LookupItemRealmObject::class.java).equalTo("number", number).findFirst()?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * Saves a list of lookup items to the local database
     */
    internal fun saveLookupItems(lookupItems: List<LookupItemRealmObject>) {
        // The delete and insert run in one transaction, so a failure keeps the previous items.
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            realm.executeTransaction { database ->
                replaceLookupItems(realm, lookupItems, database)
            }
        }

    }

    /**
     * Replaces the existing lookup items in the local database
     */
    private fun replaceLookupItems(realm: Realm, lookupItems: List<LookupItemRealmObject>, database: Realm) {
        // realm and database are the same instance, so this delete is part of the open
        // transaction.
        realm.delete(LookupItemRealmObject::class.java)
        database.insert(lookupItems)
    }
}
