/*
 * Serves the locally stored recent activity for one phone number and asks the backend for that
 * number's call log. get starts a fetch unless the backend has reported no more pages, then
 * returns what the observable store holds right now, filtered to e164Number. Store changes come
 * back through onUpdate, which filters them the same way and forwards them to the single
 * subscribed listener. e164Number must be set before get or subscribe, since both filter on it.
 */
package com.valsaro.services.nameid.model.activity

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.valsaro.services.nameid.domain.usecase.RecentActivityCallBack
import com.valsaro.services.nameid.model.observableRealm.ObsActivityItems
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.LogUtil

const val PAGE_SIZE = 200

class RecentActivityModel(
    private val obsActivityItems: ObsActivityItems = ObsActivityItems(),
    private val neotron: NeotronRepositoryImpl = NeotronRepositoryImpl.getGlobalInstance(),
) : ObsActivityItems.ActivityItemListener {

    private val LOG_TAG = "RecentActivityModel#"

    var e164Number = ""
    private var listener: RecentActivityListener? = null

    // Set once the backend reports that no more pages are available
    var backendIsStarved = false

    init {
        obsActivityItems.setListener(this)
    }

    /**
     * Uses an exact string comparison, so stored numbers and e164Number must be written in the
     * same format.
     */
    private fun forThisNumber(items: List<ActivityItem>): List<ActivityItem> {
        val displayActivities: MutableList<ActivityItem> = mutableListOf()
        items.forEach { item ->
            if (item.e164Number == e164Number) {
                displayActivities.add(item)
            }
        }
        return displayActivities
    }

    fun get(): List<RecentActivityDisplayable> {
        LogUtil.debug(LOG_TAG, "Getting activity for $e164Number. backendIsStarved? $backendIsStarved")

        val callBack = object : RecentActivityCallBack {
            override fun onComplete(callLog: CallLog?) {
                val morePages = callLog?.morePages ?: false
                LogUtil.debug(LOG_TAG, "Recent activity fetched. morePages = $morePages")
                // Once this is set, later get calls skip the network; a null call log also sets
                // it.
                backendIsStarved = ! morePages
            }
        }
        // A blank number never triggers a fetch.
        if (! backendIsStarved && e164Number.isNotBlank()) {
            neotron
                .fetchCallsFrom(e164Number, 0, PAGE_SIZE, callBack)
                .subscribe(
                    { list -> LogUtil.debug(LOG_TAG, "Fetched ${list.count()} activity records.") },
                    { exception ->
                        LogUtil.error(LOG_TAG, "Error while fetching calllog for this number.", exception)
                    })
        }
        // Reads the store right after starting the fetch without waiting for it, so fetched
        // records may only arrive later through onUpdate.
        return forThisNumber(obsActivityItems.get())
    }

    override fun onUpdate(items: List<ActivityItem>?) {
        if (items == null) return
        listener?.onActivityUpdate(forThisNumber(items))
    }

    /**
     * Only one listener is kept, so a second call replaces the first; the current store contents
     * are pushed to it at once.
     */
    fun subscribe(listener: RecentActivityListener) {
        this.listener = listener
        onUpdate(obsActivityItems.get())
    }
}
