/*
 * Exposes stored ActivityItem rows, newest date first, as plain lists. Construction runs a sorted
 * live query and attaches a change listener. Each change is forwarded to a weakly held listener
 * and records the date of the last item in preferences. get() instead runs a one-off query and
 * returns an unmanaged copy.
 */
package com.valsaro.services.nameid.model.observableRealm

import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.lang.ref.WeakReference

/**
 * Hands back a generic List<ActivityItem>, completely taking over realm-iness from the caller
 */
class ObsActivityItems(private var testRealm : () -> Realm? = { null }, private var preferenceUtils: PreferenceUtils = PreferenceUtils.getGlobalinstance()) {
    private val LOG_TAG = "ObsActivityItem#"

    // Held weakly, so this object does not keep the listener alive; callers must hold their own
    // reference or updates stop silently.
    private var listener = WeakReference<ActivityItemListener>(null)
    private var realmQuery: RealmResults<ActivityItem>? = getRealmQuery()

    init {
        realmQuery?.apply{if(isValid) addChangeListener(this@ObsActivityItems::onUpdate)}
    }

    private fun getRealm() = testRealm.invoke() ?: Realm.getDefaultInstance()

    private fun getRealmQuery(realm: Realm = getRealm()) =
            realm.where(ActivityItem::class.java).findAll().sort("date", Sort.DESCENDING)

    private fun onUpdate(activity: List<ActivityItem>) {
        LogUtil.debug(LOG_TAG, "Updated activity: ${activity.size} entries")
        listener.get()?.onUpdate(activity)

        if (activity.isNotEmpty()) {
            // With the descending sort the last element is the oldest item, so this stores the
            // oldest displayed date.
            preferenceUtils.putLong("PREF_CALL_LOG_LAST_DISPLAYED_DATE", activity[activity.size-1].date.time)
        }
    }

    // For cases where synchronous fetching is needed
    fun get(): List<ActivityItem> {
        // Builds a fresh query on each call on a single Realm instance, which is closed once the
        // results are copied.
        val realm = getRealm()
        val results = try {
            realm.copyFromRealm(getRealmQuery(realm))
        } finally {
            // Closes whichever Realm getRealm returned, including one supplied through testRealm.
            realm.close()
        }
        LogUtil.debug(LOG_TAG, "Got activity: ${results.size} items")
        return results
    }

    fun setListener(listener: ActivityItemListener) {
        LogUtil.debug(LOG_TAG, "New listener: $listener")
        this.listener = WeakReference(listener)
    }

    interface ActivityItemListener {
        fun onUpdate(items: List<ActivityItem>?)
    }
}
