/*
 * Sends telemetry events into a lazily built EventQueue along three paths. Stashed events stay in
 * memory until storeStashedEvents writes them to the database. Immediate events stay in memory
 * until uploadImmediateEvents passes a snapshot to the upload use case. Open events skip buffering
 * and are uploaded directly. Both buffers are guarded by the queue's lock.
 */
package com.zaltevo.engage.core.service.analytics

import android.content.Context
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.domain.usecase.UploadImmediateTelemetryEventsUseCase
import com.zaltevo.engage.core.service.network.source.TelSource
import com.zaltevo.engage.core.util.EngageUtils

internal class AnalyticsManagerImpl : IAnalyticsManager {

  /**
   * The queue is built on first access, and the !! throws if the database instance is still null
   * at that moment.
   */
  private val queueLazy = lazy {
    EventQueue(
      db = EngageDatabase.instance!!,
      prefs = EngageUtils,
      analyticsNetworkRepo = TelSource(),
      uploadImmediateTelemetryEventsUseCase = UploadImmediateTelemetryEventsUseCase(TelSource(), EngageUtils)
    )
  }
  private val queue by queueLazy

  override fun stashEvent(tid: String, ctid: String, event: Event) {
    stashEvent(TelemetryEvent(tid, ctid, event, null))
  }

  override fun stashEvent(tid: String, ctid: String, event: Event, message: String?) {
    stashEvent(TelemetryEvent(tid, ctid, event, message))
  }

  override fun stashEvent(event: TelemetryEvent) {
    synchronized(queue.lock) {
      queue.stashedEvents.addLast(event)
    }
  }

  override fun stashImmediateEvent(event: TelemetryEvent) {
    synchronized(queue.lock) {
      queue.immediateEvents.addLast(event)
    }
  }

  override fun storeStashedEvents() {
    with(queue) {
      synchronized(lock) {
        // The buffer is copied before it is cleared, so the cached list is not emptied.
        // cacheEvents takes the same lock again, which JVM monitors allow.
        cacheEvents(stashedEvents.toList())
        stashedEvents.clear()
      }
    }
  }

  override fun uploadImmediateEvents(context: Context) {
    with(queue) {
      // The upload runs outside the lock, so stash calls are not blocked while it runs.
      val events = synchronized(lock) { immediateEvents.toList() }
      uploadImmediateTelemetryEventsUseCase(
        UploadImmediateTelemetryEventsUseCase.Params(
          context = context, events =
          events
        )
      )
      synchronized(lock) {
        // Only snapshot events still at the head, compared by identity, are removed. With snapshot
        // [A,B] and C added during the upload, A and B are removed and C stays.
        events.forEach { if (immediateEvents.firstOrNull() === it) immediateEvents.removeFirst() }
      }
    }
  }

  override fun uploadOpenEvent(context: Context, events: List<TelemetryEvent>) {
    queue.uploadEvents(context, events)
  }
}
