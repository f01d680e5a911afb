/*
 * Tracks the Caller row whose e164Number matches one number. Construction builds a live query and
 * attaches a change listener; on each change the first match is copied out of Realm and passed to
 * a weakly held CallerListener. get() performs a one-off lookup and returns a placeholder Caller
 * with an empty name when no valid row exists or the fetch throws.
 */
package com.valsaro.services.nameid.model.observableRealm

import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.utility.LogUtil
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import java.lang.ref.WeakReference

/**
 * Hands back the CallerDetailsData for one number, completely taking over realm-iness from the caller
 */
class ObsCaller(private val e164Number: String,
                private var testRealm: () -> Realm? = { null }) {
    private val LOG_TAG = "ObsCaller#"

    // Declared above the init block because property initializers and init blocks run in source
    // order, so the query exists when the listener is attached.
    private val realmQuery = getRealmQuery()?.findAll()
    private var listener = WeakReference<CallerListener>(null)

    private fun getRealm() = testRealm.invoke() ?: Realm.getDefaultInstance()

    private fun getRealmQuery(realm: Realm = getRealm()) = realm.where(Caller::class.java)?.equalTo("e164Number", e164Number) 

    init {
        LogUtil.debug(LOG_TAG, "Start listening to realm query: $realmQuery, for e164number: $e164Number")

        realmQuery?.let {
            LogUtil.debug(LOG_TAG, "Listening.")
            if (it.isValid) it.addChangeListener(this::onCallerUpdate)
        }
    }

    private fun onCallerUpdate(result: RealmResults<Caller>) {
        LogUtil.debug(LOG_TAG, "Caller update: ${result.size} items")
        try {
            (result?.first() as Caller?)?.let {
                if (it.isValid) {
                    LogUtil.debug(LOG_TAG, "Updated Caller: $it")

                    // copyFromRealm hands the listener an unmanaged copy that stays usable after
                    // the results change.
                    listener.get()?.onCallerUpdate(result.realm.copyFromRealm(it))
                }
            }
        } catch (ex: java.lang.Exception) {
            LogUtil.error(LOG_TAG, "Error while updating Caller", ex)
        }
    }

    private fun getDummyCallerDetailsData() = Caller().apply {
        LogUtil.debug(LOG_TAG, "Creating dummy CallerDetailsData")
        this.e164Number = this@ObsCaller.e164Number
        this.numberAsInput = this@ObsCaller.e164Number
        this.name = ""
    }

    // For cases where synchronous fetching is needed
    fun get(): CallerDetailsData {
        val test = testRealm.invoke()
        var realm: Realm? = null
        try {
            realm = test ?: Realm.getDefaultInstance()
            // findFirst yields null when no row matches; both null and an invalid row fall back to
            // the placeholder.
            return getRealmQuery(realm)?.findFirst()
                    .let {
                        if (it == null) {
                            getDummyCallerDetailsData()
                        } else {
                            if (it.isValid) {
                                LogUtil.debug(LOG_TAG, "Fetched Caller: $it")

                                realm.copyFromRealm(it)
                            } else {
                                getDummyCallerDetailsData()
                            }
                        }
                    }
        } catch (ex: Exception) {
            LogUtil.error(LOG_TAG, "Error while fetching Caller", ex)
            return getDummyCallerDetailsData()
        } finally {
            // Only a Realm opened here is closed; one from testRealm is left open for its
            // supplier.
            if (test == null) realm?.close()
        }
    }

    fun setListener(listener: CallerListener) {
        LogUtil.debug(LOG_TAG, "New Listener: $listener")
        this.listener = WeakReference(listener)
    }
}
