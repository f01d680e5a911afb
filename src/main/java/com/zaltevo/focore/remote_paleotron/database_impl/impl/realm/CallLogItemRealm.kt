package com.zaltevo.focore.remote_paleotron.database_impl.impl.realm

import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.database_impl.model.CallLogItemRealmObject
import io.realm.Realm

/**
 * Interacts with Realm to access data from a local database
 */
internal object CallLogItemRealm {

    /**
     * Deletes all call log items with the entered control numbers from the local database
     */
    internal fun removeByControlNumbers(controlNumbers: List<Int>) {
        // use closes the Realm instance even if the transaction throws.
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            realm.executeTransaction { database ->
                deleteByControlNumbers(controlNumbers, database)
            }
        }
    }

    /**
     * Gets all call log items from the local database
     */
    internal fun getItems(number: String): List<CallLogItemRealmObject> {
        // copyFromRealm detaches the results so they can still be read after use closes the
        // instance.
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            return realm.copyFromRealm(realm.where(CallLogItemRealmObject::class.java).findAll())
        }
    }

    /**
     * Saves entered items to a local database
     */
    internal fun saveItems(items: List<CallLogItemRealmObject>) {
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            var controlNumber = -1
            // Items are renumbered in list order starting at zero. For three items, controlNumber
            // becomes 0, 1, 2 and id becomes "0", "1", "2". The caller's objects are changed.
            items.map { item -> item.controlNumber = ++controlNumber; item.id = controlNumber.toString() }
            // The clear and insert share one transaction, so a failure leaves the old items in
            // place.
            realm.executeTransaction { database ->
                insertItems(items, database)
            }

        }

    }

    /**
     * Deletes items with the listed control numbers
     */
    private fun deleteByControlNumbers(controlNumbers: List<Int>, database: Realm) {
        // There is one query per control number. A number with no match deletes nothing.
        controlNumbers.forEach { controlNumber -> database.where(CallLogItemRealmObject::class.java).equalTo("controlNumber", controlNumber).findAll().deleteAllFromRealm() }
    }

    /**
     * Replaces all stored items with the entered items in a local database
     */
    private fun insertItems(items: List<CallLogItemRealmObject>, database: Realm) {
        // Clearing first makes the stored set exactly the given list.
        database.delete(CallLogItemRealmObject::class.java)
        database.insert(items)
    }

}
