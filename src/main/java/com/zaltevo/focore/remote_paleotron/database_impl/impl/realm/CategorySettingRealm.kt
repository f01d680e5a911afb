package com.zaltevo.focore.remote_paleotron.database_impl.impl.realm

import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.database_impl.model.CategorySettingRealmObject
import io.realm.Realm

/**
 * Interacts with Realm for when accessing data from local database
 */
internal object CategorySettingRealm {

    /**
     * Returns all category settings
     */
    internal fun getSettings(index: Int, number: String): List<CategorySettingRealmObject> {
        // Results are detached so the list stays readable after the instance closes.
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm -> return realm.copyFromRealm(realm.where(CategorySettingRealmObject::class.java).findAll()) }
    }

    /**
     * Saves list of settings to the Realm database
     */
    internal fun saveSettings(index: Int, number: String?, settingList: List<CategorySettingRealmObject>): Boolean {
        var isUpdated = false
        // isUpdated becomes true only once insertSettings returns inside the transaction. An
        // exception propagates instead of giving false.
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            realm.executeTransaction { database ->
                insertSettings(settingList, database)
                isUpdated = true
            }
        }
        return isUpdated
    }

    /**
     * Inserts or updates list of settings in the Realm database
     */
    private fun insertSettings(settingList: List<CategorySettingRealmObject>, database: Realm) {
        // Settings not in the list are kept, and matching ones are overwritten.
        database.insertOrUpdate(settingList)
    }
}
