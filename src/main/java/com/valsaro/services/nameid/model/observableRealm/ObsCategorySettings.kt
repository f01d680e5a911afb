/*
 * Exposes every stored CategorySetting row as a list, both as live updates and on demand.
 * Construction runs an unfiltered live query and attaches a change listener that forwards each new
 * result set to a weakly held CategorySettingListener. get() queries a separate Realm, returns an
 * unmanaged copy, and closes that Realm only when it opened it.
 */
package com.valsaro.services.nameid.model.observableRealm

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.utility.LogUtil
import io.realm.Realm
import io.realm.RealmResults
import java.lang.ref.WeakReference

class ObsCategorySettings(private var testRealm : () -> Realm? = { null }) {

    private val LOG_TAG = "ObsCategorySettings#"

    private var realmQuery: RealmResults<CategorySetting>? = getRealmQuery()
    // Held weakly, so callers must keep their own reference to the listener or updates stop
    // silently.
    private var listener: WeakReference<CategorySettingListener> = WeakReference(null)

    private fun getRealm(): Realm {
       return testRealm.invoke() ?: Realm.getDefaultInstance()
    }

    private fun getRealmQuery(realm: Realm = getRealm()) = realm.where(CategorySetting::class.java)?.findAll()

    init {
        realmQuery?.apply { if(this.isValid) addChangeListener(this@ObsCategorySettings::onUserStatusUpdate) }
    }

    private fun onUserStatusUpdate(categorySettings: List<CategorySetting>) {
        LogUtil.debug(LOG_TAG, "Updated category settings: ${categorySettings.size} entries")
        listener.get()?.onCategorySettingsUpdate(categorySettings)
    }

    // For cases where synchronous fetching is needed
    fun get(): List<CategorySetting> {
        val supplied = testRealm.invoke()
        val realm = supplied ?: Realm.getDefaultInstance()
        try {
            // An empty list is returned if the query comes back null.
            val realmQuery = getRealmQuery(realm) ?: return listOf()
            val settings = realm.copyFromRealm(realmQuery)
            LogUtil.debug(LOG_TAG, "Got settings: $settings")
            return settings
        } finally {
            if (supplied == null) realm.close()
        }
    }

    fun setListener(listener: CategorySettingListener) {
        LogUtil.debug(LOG_TAG, "New listener: $listener")
        this.listener = WeakReference(listener)
    }
}
