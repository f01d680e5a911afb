/*
 * Adapts the Realm-backed preference store to the UserPreferenceItemDatabase interface by
 * converting between UserPreferenceItem objects and UserPreferenceItemRealmObject rows. Each
 * interface method calls UserPreferenceItemRealm right away, converts the result and wraps it in
 * Observable.just, so the database work runs when the method is called rather than when the
 * Observable is subscribed. The to* helpers copy the same six fields in each direction and serve
 * the read, status and transaction paths. The object holds no state of its own.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper

import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import com.zaltevo.focore.remote_paleotron.database_impl.impl.realm.UserPreferenceItemRealm
import com.zaltevo.focore.remote_paleotron.database_impl.model.UserPreferenceItemRealmObject
import com.zaltevo.focore.remote_paleotron.database_impl.model.UserPreferenceStatusRealmObject
import com.zaltevo.focore.remote_paleotron.database_interface.UserPreferenceItemDatabase
import io.reactivex.Observable

/**
 * Concrete implementation of a [UserPreferenceItemDatabase] as a singleton that gets mapped
 * and passed on to the UserPreferenceItemRealm object to access data in a local database
 */
internal object UserPreferenceItemRealmMapper: UserPreferenceItemDatabase {
    override fun getUserPreferenceStatus(md: String?, status: String?): Observable<UserPreferenceStatus> {

        return Observable.just(getPreferenceStatus(UserPreferenceItemRealm.getPreferenceStatus(md, status)))
    }

    /**
     * A null status yields a default-constructed UserPreferenceStatus instead of null. Otherwise
     * successful entries go through toPreferenceItems, and each failed entry becomes a
     * FailPreference that keeps only its number and description.
     */
    private fun getPreferenceStatus(status: UserPreferenceStatusRealmObject?): UserPreferenceStatus {
        return status?.let {
            UserPreferenceStatus(
                toPreferenceItems(it.successfulEntries),
                it.failedEntries.map { data ->
                    UserPreferenceStatus.FailPreference(
                        data.number,
                        data.description
                    )
                }
            )
        } ?: UserPreferenceStatus()
    }

    override fun deleteUserPreference(md: String?, prefId: String): Observable<Boolean> {
        // The Boolean from the Realm layer is passed through unchanged.
        return Observable.just(UserPreferenceItemRealm.deletePreference(md, prefId))
    }

    override fun updateUserPreference(md: String?, prefId: String, disposition: Int): Observable<Boolean> {
        return Observable.just(UserPreferenceItemRealm.updatePreference(md, prefId, disposition))
    }

    override fun getUserPreferenceItems(md: String?, disposition: Int?, list: String?): Observable<List<UserPreferenceItem>> {
        return Observable.just(toPreferenceItems(UserPreferenceItemRealm.getPreferenceItems(md, disposition, list)))
    }

    override fun createUserPreferenceTransaction(items: List<UserPreferenceItem>): Observable<String> {
        // Items are converted to Realm objects before the transaction is created, and the String
        // it returns is emitted as is.
        return Observable.just(UserPreferenceItemRealm.createPreferenceTransaction(toRealmObjects(items)))
    }

    fun toPreferenceItem(preferenceItem: UserPreferenceItemRealmObject): UserPreferenceItem {
        // The constructor arguments are positional, so the field order must match the
        // constructor's parameter order.
        return UserPreferenceItem(preferenceItem.id,
                preferenceItem.number,
                preferenceItem.name,
                preferenceItem.commEvent,
                preferenceItem.updatedDts,
                preferenceItem.disposition)
    }

    fun toPreferenceItemRealmObject(preferenceItem: UserPreferenceItem): UserPreferenceItemRealmObject {
        return UserPreferenceItemRealmObject(preferenceItem.id,
                preferenceItem.number,
                preferenceItem.name,
                preferenceItem.commEvent,
                preferenceItem.updatedDts,
                preferenceItem.disposition)
    }

    fun toRealmObjects(list: List<UserPreferenceItem>): List<UserPreferenceItemRealmObject> {
        // Keeps the input order, and an empty list maps to an empty list.
        return list.map { item -> toPreferenceItemRealmObject(item) }
    }

    fun toPreferenceItems(list: List<UserPreferenceItemRealmObject>): List<UserPreferenceItem> {
        return list.map { item -> toPreferenceItem(item) }
    }
}
