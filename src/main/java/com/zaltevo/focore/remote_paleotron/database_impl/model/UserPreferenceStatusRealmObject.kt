package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The outcome of one posted batch of preferences, found by its transaction id.
 */
open class UserPreferenceStatusRealmObject(
    @PrimaryKey
    var transactionId: String = "",
    var successfulEntries: RealmList<UserPreferenceItemRealmObject> = RealmList(),
    var failedEntries: RealmList<FailPreferenceRealmObject> = RealmList()
) : RealmObject()
