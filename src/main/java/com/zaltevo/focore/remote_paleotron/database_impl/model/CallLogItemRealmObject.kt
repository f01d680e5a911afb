package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmObject

/**
 * A call log item as the local call log service stores it. controlNumber and id are given on save.
 */
open class CallLogItemRealmObject(
    var name: String? = null,
    var number: String? = null,
    var type: String? = null,
    var disposition: Int = 0,
    var dts: String? = null,
    var id: String? = null,
    var controlNumber: Int = 0,
    var bucketId: Int = -1,
    var dispositionReason: String? = null,
    var callerVerified: Boolean = false
) : RealmObject()
