package com.zaltevo.engage.core.service.analytics

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.usecase.UploadImmediateTelemetryEventsUseCase
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.EventRepository
import com.zaltevo.engage.core.util.ThreadPools
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import java.util.Deque
import java.util.LinkedList

/**
 * EventQueue holds telemetry events in memory and stores them in a persistent store until they are uploaded for telemetry.
 *
 * @property db [ContentDataSource]
 * @property prefs [DeviceRepository]
 * @property analyticsNetworkRepo [EventRepository]
 * @property uploadImmediateTelemetryEventsUseCase [UploadImmediateTelemetryEventsUseCase]
 * @property stashedEvents [Deque]
 * @property immediateEvents [Deque]
 * @property lock [Object]
 */
internal open class EventQueue(
  private val db: ContentDataSource,
  private val prefs: DeviceRepository,
  private val analyticsNetworkRepo: EventRepository,
  val uploadImmediateTelemetryEventsUseCase: UploadImmediateTelemetryEventsUseCase
) {
  val stashedEvents: Deque<TelemetryEvent> = LinkedList()
  val immediateEvents: Deque<TelemetryEvent> = LinkedList()
  /**
   * Guards both deques. Callers hold it while adding to them, and cacheEvents holds it during the
   * db insert.
   */
  val lock = Object()

  /**
   * Stores events in db.
   *
   * @param events List of event data objects, they should be stored until an upload can be executed.
   */
  internal fun cacheEvents(events: List<TelemetryEvent>) {
    L.d("Caching events")
    // Only EngageInternalException is caught here; any other exception from the insert propagates
    // to the caller.
    synchronized(lock) {
      try {
        db.insertAnalyticsEvents(events)
      } catch (ex: EngageInternalException) {
        L.e("Couldn't save the events in db. " + ex.message)
      }
    }
  }

  internal fun uploadEvents(context: Context, events: List<TelemetryEvent>) {
    // Runs on a pool thread and returns at once. If reportEvent throws anything, the events are
    // written to the db so they are kept for a later upload.
    ThreadPools.execTask {
      try {
        analyticsNetworkRepo.reportEvent(
          context,
          UploadPayload(
            context = context,
            events = events,
            config = EngageAppParams,
            prefs = prefs
          )
        )
      } catch (ex: Throwable) {
        cacheEvents(events)
      }
    }
  }
}
