package com.zaltevo.engage.core.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's background thread: network and database work never runs on the main thread, and
 * runs in the order it was handed over, so a challenge's steps never overlap.
 */
object ThreadPools {
    @JvmStatic
    val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "engage-worker").apply { isDaemon = true }
    }

    @JvmStatic
    fun execTask(task: () -> Unit) = worker.execute(task)
}
