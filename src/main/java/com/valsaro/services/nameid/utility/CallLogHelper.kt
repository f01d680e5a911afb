package com.valsaro.services.nameid.utility

import com.valsaro.services.nameid.api.ApiUtils
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import java.util.Date

/**
 * Pages the server's call log backwards: each page holds the calls before the oldest one stored,
 * and is stored with their callers. A page shorter than asked for means the whole call log is
 * stored (PREF_CALL_LOG_RETRIEVED_ALL_ITEMS).
 */
object CallLogHelper {

    private const val TAG = "CallLogHelper#"
    private const val PAGE_SIZE = 50

    @Volatile
    private var loading = false

    /**
     * Loads the page before the oldest call shown. False when a page is already loading, so
     * nothing was asked for.
     */
    @JvmStatic
    fun loadCallLog(onSuccess: () -> Unit, onError: (Throwable) -> Unit): Boolean =
        loadPage(Date(PreferenceUtils.getLong("PREF_CALL_LOG_LAST_DISPLAYED_DATE").takeIf { it != 0L } ?: System.currentTimeMillis()),
            false, onSuccess, onError)

    /** Loads the page of calls before [before] ahead of its display; [force] asks even while a page loads. */
    @JvmStatic
    fun prefetchPage(before: Date, force: Boolean) {
        loadPage(before, force, {}, { LogUtil.error(TAG, "Prefetching the call log failed", it) })
    }

    private fun loadPage(before: Date, force: Boolean, onSuccess: () -> Unit, onError: (Throwable) -> Unit): Boolean {
        if (loading && !force) return false
        val request = NeotronRepositoryImpl.getActivitiesByDateRange(Date(0), before, PAGE_SIZE,
            Caller.shouldSuppressCategory(), Caller.shouldSuppressName()) ?: return false
        loading = true
        LogUtil.debug(TAG, "Loading the call log before $before")
        request.subscribe({ activities ->
            loading = false
            ApiUtils.processActivities(activities, false, false, -1, false)
            if (activities.size < PAGE_SIZE) PreferenceUtils.putBoolean("PREF_CALL_LOG_RETRIEVED_ALL_ITEMS", true)
            onSuccess()
        }, { error ->
            loading = false
            onError(error)
        })
        return true
    }
}
