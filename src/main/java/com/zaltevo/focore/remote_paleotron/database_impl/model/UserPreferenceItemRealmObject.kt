package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A block/allow list entry as the local user preference service stores it.
 */
open class UserPreferenceItemRealmObject(
    @PrimaryKey
    var id: String = "",
    var number: String = "",
    var name: String = "",
    var commEvent: Int = -1,
    var updatedDts: String = "",
    var disposition: Int = -1
) : RealmObject()
