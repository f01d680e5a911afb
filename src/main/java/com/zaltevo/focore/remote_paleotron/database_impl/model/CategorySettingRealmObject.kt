package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A category setting as the local service stores it, one per bucketId.
 */
open class CategorySettingRealmObject(
    @PrimaryKey
    var bucketId: Int = -1,
    var blocked: Boolean = false,
    var eventType: Int = 0,
    var disposition: Int = 0,
    var pending: Boolean = false
) : RealmObject()
