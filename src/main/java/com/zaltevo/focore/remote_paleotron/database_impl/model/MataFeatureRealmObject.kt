package com.zaltevo.focore.remote_paleotron.database_impl.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * A feature the local feature service answers with.
 */
open class MataFeatureRealmObject(
    var code: String = "",
    var description: String = "",
    var subscriptionType: String = "",
    var updatable: Boolean = false,
    var trialDaysLeft: Int = 0,
    var status: String = "",
    var bundled: Boolean = false,
    var includedFeatures: RealmList<String> = RealmList()
) : RealmObject()
