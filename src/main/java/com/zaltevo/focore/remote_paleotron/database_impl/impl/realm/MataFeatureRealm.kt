/*
 * Each query opens a Realm on the paleotron configuration inside withContext, so the Realm is
 * opened, read and closed on one dispatcher thread. copyFromRealm is what lets the results outlive
 * the closed instance.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.realm

import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.database_impl.model.MataFeatureRealmObject
import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Reads the stored features on the given dispatcher; the results are detached copies.
 */
class MataFeatureRealm(private val dispatcher: CoroutineDispatcher) {

    /**
     * An unknown code gives an empty list, and several stored features with the same code are all
     * returned.
     */
    suspend fun getFeature(code: String): List<MataFeatureRealmObject> = withContext(dispatcher) {
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            realm.copyFromRealm(realm.where(MataFeatureRealmObject::class.java).equalTo("code", code).findAll())
        }
    }

    suspend fun getFeatures(): List<MataFeatureRealmObject> = withContext(dispatcher) {
        Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
            realm.copyFromRealm(realm.where(MataFeatureRealmObject::class.java).findAll())
        }
    }
}
