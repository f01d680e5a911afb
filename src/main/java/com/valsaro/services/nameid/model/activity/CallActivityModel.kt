/*
 * Keeps UI listeners in step with the observable activity cache and passes paging, refresh, delete
 * and undo requests to the neotron repository and the call-log helper. The init block registers
 * this object with ObsActivityItems. Each non-null item list it reports flows through onUpdate, is
 * mapped to CallActivity values and is pushed to every subscribed listener. subscribe also pushes
 * the current snapshot at once, so a new listener needs no separate get call. Paging state lives
 * in preferences and in the loadingMore flag, which loadMoreItems sets and its callbacks clear.
 */
package com.valsaro.services.nameid.model.activity

import android.content.Context
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.domain.database.activity.ActivityDaoRealmImpl
import com.valsaro.services.nameid.model.observableRealm.ObsActivityItems
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.CallLogHelper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import java.util.Date

class CallActivityModel (
    private val obsActivityItems: ObsActivityItems = ObsActivityItems(),
    private val dao: ActivityDao = ActivityDaoRealmImpl(),
    private val neotron: NeotronRepositoryImpl = NeotronRepositoryImpl.getGlobalInstance(),
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()
): ObsActivityItems.ActivityItemListener {

    interface CallActivityListener {
        fun onActivityUpdate(callActivity: List<CallActivity>)
    }

    interface ActivityRefreshListener {
        fun onComplete()
    }

    /**
     * The tag ends with '#' so that suffixed tags, such as the one in loadMoreItems, read as
     * CallActivityModel#loadMoreItems.
     */
    private val LOG_TAG = "CallActivityModel#"
    /**
     * Because this is a set, subscribing the same listener twice still delivers only one update
     * per change.
     */
    val listeners = mutableSetOf<CallActivityListener>()
    /**
     * True while a call-log load started by loadMoreItems is in flight; either of its callbacks
     * clears it.
     */
    var loadingMore = false

    init {
        obsActivityItems.setListener(this)
    }

    private fun convertCallActivity(activity: List<ActivityItem>): List<CallActivity>
            = activity.map { it.toCallActivity() }

    /**
     * A missing number, caller type or caller name becomes an empty string. An int type outside 0
     * until the enum size maps to UNKNOWN through CallType.fromValue.
     */
    private fun ActivityItem.toCallActivity(): CallActivity
            = CallActivity(
            id = this.id,
            controlNumber = this.controlNumber,
            date = this.date,
            callType = CallType.fromValue(this.type),
            e164Number = this.e164Number ?: "",
            bucketId = CategorySetting.BucketId.fromValue(this.bucketId),
            callerType = this.callerType ?: "",
            callerName = this.callerName ?: "",
            contact = this.contact,
            reported = this.isReported,
            deleteAfter = this.deleteAfter,
            callerVerified = this.isCallerVerified
    )

    private fun updateAll(items: List<CallActivity>) {
        for (listener in listeners) {
            listener.onActivityUpdate(items)
        }
    }

    /**
     * Sends a one-element list holding the item's control number, and the same list configures the
     * result observer.
     */
    fun delete(item: ActivityItem) {
        LogUtil.debug(LOG_TAG, "Deleting Activity Item: $item")
        val excluded = listOf(item.controlNumber)
        val resObserver = NeotronRepositoryImpl.createDeleteObserver(excluded)
        neotron.deleteActivities(excluded, resObserver)
    }

    fun get() = convertCallActivity(obsActivityItems.get())

    fun loadMoreItems(onSuccess: () -> Unit) {
        // Finished paging is recorded in preferences. Once every item has been retrieved, the
        // caller is told at once to carry on.
        if (PreferenceUtils.getBoolean("PREF_CALL_LOG_RETRIEVED_ALL_ITEMS", false)) {
            LogUtil.info(LOG_TAG, "Loading more items, however, we've already retrieved all items from /calllog")
            onSuccess()
            return
        }

        // A stored value of 0 is treated below as meaning no page has been shown yet, but the DAO
        // is still queried with that date first.
        val prefLastDisplayedDate = PreferenceUtils.getLong("PREF_CALL_LOG_LAST_DISPLAYED_DATE")
        val cachedItem = dao.getOldestItemBefore(Date(prefLastDisplayedDate))
        // Both conditions must hold: a nonzero last-displayed date and a cached item before it. In
        // that case the prefetch reaches only up to that item's date instead of loading a new
        // page.
        if (prefLastDisplayedDate != 0L && cachedItem != null) {
            LogUtil.info(LOG_TAG, "Loading more items, however, we have 50 items from calllog cached")
            LogUtil.info(LOG_TAG, "prefetching page upto:" + cachedItem.date)
            CallLogHelper.prefetchPage(cachedItem.date, false)
            return
        }

        // loadCallLog returns whether the load started. Its success callback clears loadingMore
        // and then calls onSuccess; its error callback only logs and clears the flag.
        val worked = CallLogHelper.loadCallLog({
            loadingMore = false
            onSuccess()
        }, {
            LogUtil.error(LOG_TAG, "error getting call log", it)
            loadingMore = false
        })

        // The flag is set after the call and only when the load actually started, so a refused
        // start leaves it unchanged.
        if (worked) loadingMore = true // failed has no status o cleanup

        LogUtil.debug("${LOG_TAG}loadMoreItems", "worked? $worked")
    }

    /**
     * Null lists from the observable are dropped rather than forwarded as empty lists.
     */
    override fun onUpdate(items: List<ActivityItem>?) {
        if (items != null)
            updateAll(convertCallActivity(items))
    }

    /**
     * Both the success and failure callbacks end in onComplete, so the listener hears back either
     * way. Exceptions thrown inside either callback are logged instead of propagated.
     */
    fun refreshActivity(listener: ActivityRefreshListener, context: Context) {
        analyticsWrapper.logEvent("ActivityFragment", "pull_to_refresh")
        LogUtil.info(LOG_TAG, "Loading activity items from cache")

        neotron.fetchCallLogs({
            try {
                val activityItems = ArrayList<ActivityItem>()
                // Each caller's activity item is copied before EventManager broadcasts it.
                for (caller in it) {
                    activityItems.add(caller.activityItem.copy())
                    EventManager.sendActivity(context, caller.activityItem.copy())
                }
                listener.onComplete()
            } catch (e: Exception) {
                LogUtil.error(LOG_TAG, "Error encountered while refreshing call log", e)
            }
        }, {
            try {
                LogUtil.info(LOG_TAG, "Refresh failed - ${it.message}")
                listener.onComplete()
            } catch (e: Exception) {
                LogUtil.error(LOG_TAG, "Error encountered while refreshing call log", e)
            }
        }, false)
    }

    /**
     * Adds the listener and immediately delivers the current converted snapshot.
     */
    fun subscribe(listener: CallActivityListener) {
        listeners.add(listener)
        listener.onActivityUpdate(get())
    }

    fun undoDelete(item: ActivityItem) {
        LogUtil.debug(LOG_TAG, "Undeleting Activity Item: $item")
        neotron.undoDeleteActivity(item.controlNumber)
    }

    fun unsubscribe(listener: CallActivityListener) {
        listeners.remove(listener)
    }

    /**
     * Runs the same fetch as refreshActivity but has no completion listener. A failed fetch sets
     * PREF_AIRPLANE_MODE_TOGGLED to true.
     */
    fun updateCallLog(context: Context) {
        neotron.fetchCallLogs({
            LogUtil.info(LOG_TAG, "Successfully updated call log")
            val activityItems = ArrayList<ActivityItem>()
            for (caller in it) {
                activityItems.add(caller.activityItem.copy())
                EventManager.sendActivity(context, caller.activityItem.copy())
            }
        }, {
            LogUtil.info(LOG_TAG, "Update call log failed - will retry again next time")
            PreferenceUtils.setBoolean("PREF_AIRPLANE_MODE_TOGGLED", true)
        }, false)
    }

}
