package com.zaltevo.engage.core.repo

import android.content.Context

/** Schedules the SDK's background work. */
interface TaskRepository {
    /** Sets up the periodic work once the SDK is configured. */
    fun initialize(context: Context) = schedulePeriodicRefresh(context)
    fun schedulePeriodicRefresh(context: Context)
    fun scheduleRetry(context: Context)
    fun scheduleCleanTask(context: Context, forceUpdate: Boolean)
}
