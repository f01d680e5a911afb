package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmObject

/**
 * A lookup answer as the local lookup service stores it, found by number.
 */
open class LookupItemRealmObject(
    var bucketId: Int = -1,
    var number: String? = null,
    var name: String? = null,
    var type: String? = null,
    var spamScore: Int = 0,
    var carrierName: String? = null,
    var lineType: String? = null
) : RealmObject()
