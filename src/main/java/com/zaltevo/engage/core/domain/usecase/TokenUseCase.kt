/*
 * A push goes through fetch, cleanup with the TTL reason, storing, queue clearing, acknowledgement
 * and then the listener, strictly in that order. Only a failed fetch stops the run early, and it
 * queues a retry only on a first attempt. A retry that fails again leaves the queue as it was.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.domain.model.ContentRetry
import com.zaltevo.engage.core.repo.TaskRepository
import com.zaltevo.engage.core.repo.source.RecordRepositoryImpl
import com.zaltevo.engage.core.repo.source.SessionRepositoryImpl
import com.zaltevo.engage.core.service.analytics.CallEndReason
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.log.L
import org.json.JSONObject

/**
 * Fetches the content of a content push, stores it, acknowledges it and tells the pushed
 * listener. A first attempt that cannot fetch puts the push in the retry queue and schedules
 * the retry task; a retry that succeeds empties the queue.
 */
class TokenUseCase(
    private val session: SessionRepositoryImpl,
    private val cleanup: CleanupTtlUseCase,
    private val contentStore: TokenRepoUseCase,
    private val analyticsManager: IAnalyticsManager,
    val retryHandler: RecordRepositoryImpl,
    private val tasks: TaskRepository,
) {
    class Params(val context: Context, val record: ContentRetry.ContentRetryRecord, val isFirstAttempt: Boolean)

    fun run(params: Params) {
        val context = params.context
        val record = params.record
        val bundle = try {
            // The screen density goes in as the third argument, next to the content URL and jwt.
            session.loadSession(record.getUrl, record.jwt, context.resources.displayMetrics.densityDpi)
        } catch (t: Throwable) {
            L.e("Could not fetch content", t)
            if (params.isFirstAttempt) {
                retryHandler.add(record)
                tasks.scheduleRetry(context)
            }
            return
        }
        cleanup.run(CleanupTtlUseCase.Params(context, null, CallEndReason.TTL, null))
        /**
         * A null bundle becomes an empty object, so the content is stored with no name or images.
         * A string that is not JSON throws from JSONObject and leaves run.
         */
        val pushed = contentStore.save(context, record, JSONObject(bundle ?: "{}"))
        /**
         * A first attempt never touches the retry queue here.
         */
        if (!params.isFirstAttempt) retryHandler.clear()
        /**
         * The acknowledgement sends status "200". If it fails, that is only logged: the content
         * stays stored and the listener is still told.
         */
        try {
            session.saveSession(context, record.doneUrl, record.jwt, "200")
        } catch (t: Throwable) {
            L.e("Could not acknowledge content", t)
        }
        /**
         * The post runs onPushed on the main thread whatever thread run is on. With no listener
         * set, nothing is posted.
         */
        ComponentRegistry.contentListeners.pushedListener?.let { listener ->
            Handler(Looper.getMainLooper()).post { listener.onPushed(pushed) }
        }
    }
}
