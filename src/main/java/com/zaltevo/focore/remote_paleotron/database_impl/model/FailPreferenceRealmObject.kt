package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmObject

/**
 * A posted preference that was not stored, and why.
 */
open class FailPreferenceRealmObject(
    var number: String = "",
    var description: String = ""
) : RealmObject()
